/*
 * Edits one point-of-sale order stored in tblPOSOrder. A Swing panel loads the warehouse,
 * customer, courier and user lists into parallel ID and name vectors, shows one order's header
 * fields, and hands its item rows to a POSOrderItems panel. A caller runs init() once to fill the
 * lists and clear the form, then add() for a new order or find() for a stored one, and save() to
 * insert or update the header and its items under one commit. Combo names map back to IDs only
 * through those vectors, where entry 0 is a blank placeholder. Saving and record navigation are
 * passed to the parent object by reflection, and modified() compares the form with the stored row
 * to decide whether to prompt before moving.
 */
package com.welrira.hsl;

import com.moyosoft.connector.ms.outlook.Outlook;
import com.welrira.textfields.AmountField;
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
import java.text.SimpleDateFormat;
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
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.jdesktop.jdic.desktop.Message;

/**
 * Every query, update, commit and rollback goes through the shared Params.db_statement,
 * Params.db_statement2 and Params.db connection, so header and item writes share whatever
 * transaction that connection holds.
 */
class POSOrder extends JPanel
{
    /**
     * Receives the actionSave, previousRecord and nextRecord calls by reflection. The object
     * passed in needs public no-argument methods with those names, or the buttons report the
     * NoSuchMethodException in an error dialog.
     */
    private Object                      parent;
    private JFrame                      parentFrame;
    /**
     * When false, the previous and next buttons are still built and wired, but they are never
     * placed in the layout.
     */
    private boolean                     showNavigation;
    /**
     * ID of the order on screen. clear() sets it to 0, find(long, ...) sets it to the requested
     * ID, and save() sets it when it inserts. save() looks this ID up to choose between insert and
     * update.
     */
    private long                        posOrderID;
    /**
     * Both navigation buttons start disabled after clear(). Only find(long, boolean, boolean)
     * enables them, using the flags its caller passes.
     */
    private JButton                     previous = new JButton(Images.upIcon);
    private JButton                     next = new JButton(Images.downIcon);
    private FormattedTextField          posOrderNumber = new FormattedTextField(8);
    /**
     * Starts with an empty list. getWarehouses() later gives it warehouseNames as its data list,
     * and the lookups in this class turn the selected text back into an ID through that vector.
     */
    private AutoCompleteComboBox        warehouseName = new AutoCompleteComboBox(new Vector());
    private AutoCompleteComboBox        customerName = new AutoCompleteComboBox(new Vector());
    private TextField                   customerPostcode = new TextField(7);
    private AutoCompleteComboBox        courierName = new AutoCompleteComboBox(new Vector());
    private AutoCompleteComboBox        requestedBy = new AutoCompleteComboBox(new Vector());
    /**
     * The three date pickers are created in setupDetailsPanel() rather than here, because each one
     * is an anonymous subclass that overrides commitEdit().
     */
    private JDatePicker                 orderPlacedDate;
    private JDatePicker                 orderDispatchedDate;
    /**
     * Read-only on this panel. It is filled by find(), by setTotalOrderWeight() and by clear(),
     * and save() writes whatever amount it holds.
     */
    private AmountField                 totalOrderWeight = new AmountField(6);
    private AmountField                 postage = new AmountField(6);
    private JCheckBox                   picked = new JCheckBox("", false);
    private JCheckBox                   onHold = new JCheckBox("", false);
    private JCheckBox                   returned = new JCheckBox("", false);
    private JDatePicker                 returnedDate;
    private TextField                   newConsignmentNumber = new TextField(10);
    private JCheckBox                   claimMadeToCourier = new JCheckBox("", false);
    private JCheckBox                   claimPaid = new JCheckBox("", false);
    private TextArea                    notes = new TextArea(2, 1);
    private JButton                     printPreview = new JButton(Images.previewIcon);
    private JButton                     print = new JButton(Images.printIcon);
    private JButton                     email = new JButton(Images.emailIcon);
    /**
     * Owns the order's item rows. It is built with this panel as its owner, and it is initialised,
     * cleared, found, saved and checked for changes in step with the header.
     */
    private POSOrderItems               items;
    /**
     * Set by find() while it fills the form. The customer and courier listeners still record the
     * new index but skip their lookups, so the postage loaded from the stored row is not replaced
     * by the courier's parcel cost.
     */
    private boolean                     finding = false;
    /**
     * True once a stored row has been shown or saved. modified() only reads the database when this
     * is true; otherwise it compares the form against blank defaults.
     */
    private boolean                     foundPOSOrder = false;
    private JButton                     deleteItemButton = new JButton(Images.deleteIcon);
    /**
     * Each pair of vectors is parallel: the name at index i belongs to the ID at index i, and
     * index 0 always holds the blank placeholder with ID 0. Lookups search by value with indexOf,
     * so with duplicate names or IDs the first match wins.
     */
    private Vector<Integer>             warehouseIDs = new Vector();
    private Vector<String>              warehouseNames = new Vector();
    private Vector<Integer>             customerIDs = new Vector();
    private Vector<String>              customerNames = new Vector();
    private Vector<Integer>             courierIDs = new Vector();
    private Vector<String>              courierNames = new Vector();
    /**
     * User IDs are strings, so the placeholder ID here is the empty string rather than 0.
     */
    private Vector<String>              userIDs = new Vector();
    private Vector<String>              userNames = new Vector();
    /**
     * Last index seen by the customer listeners. Each listener acts only when the current index
     * differs from it, so the action and item events raised by one change run setCustomer() only
     * once.
     */
    private int                         currentCustomerIndex = 0;
    /**
     * Plays the same role for the courier listeners, so one courier change reads the parcel cost
     * once.
     */
    private int                         currentCourierIndex = 0;

    /**
     * The items panel is built before setupPanel(), because setupItemsPanel() places it in the
     * layout. The combo lists stay empty until init() runs.
     */
    POSOrder(Object parent, JFrame parentFrame, boolean showNavigation)
    {
        this.parent = parent;
        this.parentFrame = parentFrame;
        this.showNavigation = showNavigation;

        items = new POSOrderItems(this, this.parentFrame);

        setupPanel();
    }

    /**
     * Wires the navigation, report and combo listeners, then stacks the header rows, the details
     * panel from setupDetailsPanel() and the items panel from setupItemsPanel() from top to
     * bottom.
     */
    private void setupPanel()
    {
        previous.setPreferredSize(new Dimension(22, 22));
        previous.setMaximumSize(new Dimension(22, 22));
        previous.setToolTipText("Previous record");
        previous.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    // A Yes answer saves before moving. No moves on, discarding the changes;
                    // Cancel stays on the record.
                    if (modified())
                    {
                        int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (option == JOptionPane.YES_OPTION)
                            actionSave();
                        else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
                            return;
                    }

                    // Moving is left to the parent's previousRecord(), reached by reflection. Any
                    // exception from it, or from the save before it, ends in the error dialog
                    // below.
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
        next.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    // The same rule as the previous button: only Yes saves, and Cancel stays
                    // on the record.
                    if (modified())
                    {
                        int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (option == JOptionPane.YES_OPTION)
                            actionSave();
                        else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
                            return;
                    }

                    // Moving forward is likewise left to the parent's nextRecord().
                    nextRecord();
                }
                catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        warehouseName.setEditable(true);
        warehouseName.setBackground(Color.white);
        warehouseName.setStrict(true);

        customerName.setEditable(true);
        customerName.setBackground(Color.white);
        customerName.setStrict(true);
        // An action listener and an item listener both watch the customer combo. Because of the
        // index check, whichever fires first does the postcode lookup and the other sees no
        // change. For example, moving from index 0 to index 3 runs setCustomer() once and leaves
        // currentCustomerIndex at 3.
        customerName.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                if (customerName.getSelectedIndex() != currentCustomerIndex)
                {
                    currentCustomerIndex = customerName.getSelectedIndex();
                    if (!finding)
                    {
                        try
                        {
                            setCustomer();
                        }
                        catch (Exception ex)
                        {
                            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            }
        });
        // Only SELECTED events count, so the DESELECTED event for the old entry does nothing.
        customerName.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent ie)
            {
                if (ie.getStateChange() == ItemEvent.SELECTED)
                {
                    if (customerName.getSelectedIndex() != currentCustomerIndex)
                    {
                        currentCustomerIndex = customerName.getSelectedIndex();
                        if (!finding)
                        {
                            try
                            {
                                setCustomer();
                            }
                            catch (Exception ex)
                            {
                                JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                            }
                        }
                    }
                }
            }
        });

        // Read-only. The postcode is written only by setCustomer() and clear().
        customerPostcode.setEditable(false);
        customerPostcode.setBackground(Color.white);

        courierName.setEditable(true);
        courierName.setBackground(Color.white);
        courierName.setStrict(true);
        // Changing the courier fills postage with that courier's parcel cost and overwrites any
        // postage typed in. The exception is while find() is loading a record, when finding
        // suppresses the lookup.
        courierName.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                if (courierName.getSelectedIndex() != currentCourierIndex)
                {
                    currentCourierIndex = courierName.getSelectedIndex();
                    if (!finding)
                    {
                        try
                        {
                            setCourier();
                        }
                        catch (Exception ex)
                        {
                            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            }
        });
        // Same index guard as the customer item listener, so an item event that follows the action
        // event for one change does nothing.
        courierName.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent ie)
            {
                if (ie.getStateChange() == ItemEvent.SELECTED)
                {
                    if (courierName.getSelectedIndex() != currentCourierIndex)
                    {
                        currentCourierIndex = courierName.getSelectedIndex();
                        if (!finding)
                        {
                            try
                            {
                                setCourier();
                            }
                            catch (Exception ex)
                            {
                                JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                            }
                        }
                    }
                }
            }
        });

        printPreview.setPreferredSize(new Dimension(21, 21));
        printPreview.setToolTipText("Preview the POS order");
        // Saves through the parent before running the report, so the report reads rows that match
        // the form. If the save throws, the preview is not run and the error is shown.
        printPreview.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    actionSave();
                    printPreview();
                }
                catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        print.setPreferredSize(new Dimension(21, 21));
        print.setToolTipText("Print the POS order");
        // Same save-first order as the preview button; print() is skipped when saving fails.
        print.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    actionSave();
                    print();
                }
                catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        email.setPreferredSize(new Dimension(21, 21));
        email.setToolTipText("Email the POS order to the warehouse");
        // Saving first makes the exported attachment match the form. A failed save stops the email
        // before any report or mail call.
        email.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    actionSave();
                    email();
                }
                catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JPanel navigationPanel = new JPanel();
        // Right-aligned with a 5-pixel gap; the 10-pixel left border separates the buttons from
        // the warehouse combo when showNavigation adds them to that row.
        navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        navigationPanel.add(previous);
        navigationPanel.add(next);
        navigationPanel.setBorder(new EmptyBorder(0, 10, 0, 0));

        JPanel reportPanel = new JPanel();
        reportPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        reportPanel.add(printPreview);
        reportPanel.add(print);
        reportPanel.add(email);

        JPanel row0Panel = new JPanel();
        row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row0Panel.add(new JLabel("Number:"));
        // A label made only of spaces widens the gap before the Warehouse heading in this heading
        // row.
        row0Panel.add(new JLabel("                 "));
        row0Panel.add(new JLabel("Warehouse:"));
        row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

        JPanel row1Panel = new JPanel();
        row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        row1Panel.add(posOrderNumber);
        row1Panel.add(warehouseName);
        // The navigation buttons join the number row only when showNavigation is set.
        if (showNavigation)
            row1Panel.add(navigationPanel);

        JPanel row2Panel = new JPanel();
        row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row2Panel.add(new JLabel("Customer:"));
        // Another spacer label of spaces pushes the Postcode heading to the right, past the width
        // of the customer heading column.
        row2Panel.add(new JLabel("                                                                                                                                                                                                                        "));
        row2Panel.add(new JLabel("Postcode:"));
        row2Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

        JPanel row3Panel = new JPanel();
        row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        row3Panel.add(customerName);
        row3Panel.add(customerPostcode);

        JPanel row4Panel = new JPanel();
        row4Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row4Panel.add(new JLabel("Courier:"));
        row4Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

        JPanel row5Panel = new JPanel();
        row5Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        row5Panel.add(courierName);
        row5Panel.add(reportPanel);

        // Each heading row is followed by a 2-pixel strut before its field row, and each heading
        // and field pair is separated from the next by 5 pixels.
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

        JPanel titlePanel = new JPanel();
        titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        titlePanel.add(titleBox1);

        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new BorderLayout());
        detailsPanel.add(titlePanel, BorderLayout.NORTH);

        JPanel notesPanel = new JPanel();
        notesPanel.setLayout(new BorderLayout(0, 0));
        notesPanel.add(new JScrollPane(notes), BorderLayout.CENTER);
        notesPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout(0, 10));
        topPanel.add(detailsPanel, BorderLayout.NORTH);
        // The details grid from setupDetailsPanel() sits under the header rows, and the 10-pixel
        // vertical gap of this layout separates them.
        topPanel.add(setupDetailsPanel(), BorderLayout.CENTER);

        setLayout(new BorderLayout(0, 10));
        add(topPanel, BorderLayout.NORTH);
        add(setupItemsPanel(), BorderLayout.CENTER);

        setBorder(new EmptyBorder(5, 5, 5, 5));
    }

    /**
     * Builds two six-row label and field grids and the titled notes area. It also creates the
     * three date pickers, so it must run before anything reads those picker fields; setupPanel()
     * calls it during construction.
     */
    private JPanel setupDetailsPanel()
    {
        requestedBy.setEditable(true);
        requestedBy.setBackground(Color.white);
        // The editable combo's font is switched to plain, which changes only its style and keeps
        // its size.
        requestedBy.setFont(requestedBy.getFont().deriveFont(Font.PLAIN));
        requestedBy.setStrict(true);

        // Before a typed date is committed, a missing month or year is taken from
        // Params.getCurrentDate(). Typing only a day therefore gives that day in the current month
        // and year. If reading the current date throws, that part stays unset and the commit still
        // goes ahead.
        orderPlacedDate = new JDatePicker()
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
        orderPlacedDate.setPreferredSize(new Dimension(110, 20));
        orderPlacedDate.setEditable(true);

        // Uses the same month and year filling as the order-placed picker.
        orderDispatchedDate = new JDatePicker()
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
        orderDispatchedDate.setPreferredSize(new Dimension(110, 20));
        orderDispatchedDate.setEditable(true);

        // Uses the same month and year filling again, for the date a return came back.
        returnedDate = new JDatePicker()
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
        returnedDate.setPreferredSize(new Dimension(110, 20));
        returnedDate.setEditable(true);

        // The weight is shown in the no-edit colour because the user cannot type it here; its
        // value comes only through code.
        totalOrderWeight.setEditable(false);
        totalOrderWeight.setBackground(Params.noEditColour);

        // Wrapping at word boundaries keeps long notes inside the scroll pane without a horizontal
        // scroll bar.
        notes.setWrapStyleWord(true);
        notes.setLineWrap(true);

        JPanel requestedByPanel = new JPanel();
        requestedByPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        requestedByPanel.add(requestedBy);

        JPanel orderPlacedPanel = new JPanel();
        orderPlacedPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        orderPlacedPanel.add(orderPlacedDate);

        JPanel orderDispatchedPanel = new JPanel();
        orderDispatchedPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        orderDispatchedPanel.add(orderDispatchedDate);

        JPanel totalOrderWeightPanel = new JPanel();
        totalOrderWeightPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        totalOrderWeightPanel.add(totalOrderWeight);
        totalOrderWeightPanel.add(new JLabel(" Kg"));

        JPanel postagePanel = new JPanel();
        postagePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        postagePanel.add(postage);

        JPanel pickedPanel = new JPanel();
        pickedPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        pickedPanel.add(picked);

        JPanel onHoldPanel = new JPanel();
        onHoldPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        onHoldPanel.add(onHold);

        JPanel returnedPanel = new JPanel();
        returnedPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        returnedPanel.add(returned);

        JPanel returnedDatePanel = new JPanel();
        returnedDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        returnedDatePanel.add(returnedDate);

        JPanel newConsignmentNumberPanel = new JPanel();
        newConsignmentNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        newConsignmentNumberPanel.add(newConsignmentNumber);

        JPanel claimMadeToCourierPanel = new JPanel();
        claimMadeToCourierPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        claimMadeToCourierPanel.add(claimMadeToCourier);

        JPanel claimPaidPanel = new JPanel();
        claimPaidPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        claimPaidPanel.add(claimPaid);

        JPanel labelsPanel1 = new JPanel();
        // Each label grid and field grid has six rows, so label n pairs with field n. Adding a
        // field means adding a label at the same position and raising both row counts.
        labelsPanel1.setLayout(new GridLayout(6, 0, 0, 7));
        labelsPanel1.add(new JLabel("Requested by: "));
        labelsPanel1.add(new JLabel("Order placed: "));
        labelsPanel1.add(new JLabel("Order dispatched: "));
        labelsPanel1.add(new JLabel("Total weight: "));
        labelsPanel1.add(new JLabel("Postage: "));
        labelsPanel1.add(new JLabel("Picked: "));

        JPanel fieldsPanel1 = new JPanel();
        fieldsPanel1.setLayout(new GridLayout(6, 0, 0, 0));
        fieldsPanel1.add(requestedByPanel);
        fieldsPanel1.add(orderPlacedPanel);
        fieldsPanel1.add(orderDispatchedPanel);
        fieldsPanel1.add(totalOrderWeightPanel);
        fieldsPanel1.add(postagePanel);
        fieldsPanel1.add(pickedPanel);

        JPanel posOrderDetailsPanel1 = new JPanel();
        posOrderDetailsPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        posOrderDetailsPanel1.add(labelsPanel1);
        posOrderDetailsPanel1.add(fieldsPanel1);

        JPanel labelsPanel2 = new JPanel();
        // The second column of pairs uses the same six-row rule as the first, and the two columns
        // sit west and east in posOrderDetailsPanel.
        labelsPanel2.setLayout(new GridLayout(6, 0, 0, 7));
        labelsPanel2.add(new JLabel("On hold: "));
        labelsPanel2.add(new JLabel("Returned: "));
        labelsPanel2.add(new JLabel("Returned date: "));
        labelsPanel2.add(new JLabel("New consignment number: "));
        labelsPanel2.add(new JLabel("Claim made to courier: "));
        labelsPanel2.add(new JLabel("Claim paid"));

        JPanel fieldsPanel2 = new JPanel();
        fieldsPanel2.setLayout(new GridLayout(6, 0, 0, 0));
        fieldsPanel2.add(onHoldPanel);
        fieldsPanel2.add(returnedPanel);
        fieldsPanel2.add(returnedDatePanel);
        fieldsPanel2.add(newConsignmentNumberPanel);
        fieldsPanel2.add(claimMadeToCourierPanel);
        fieldsPanel2.add(claimPaidPanel);

        JPanel posOrderDetailsPanel2 = new JPanel();
        posOrderDetailsPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        posOrderDetailsPanel2.add(labelsPanel2);
        posOrderDetailsPanel2.add(fieldsPanel2);

        JPanel posOrderDetailsPanel = new JPanel();
        posOrderDetailsPanel.setLayout(new BorderLayout(10, 0));
        posOrderDetailsPanel.add(posOrderDetailsPanel1, BorderLayout.WEST);
        posOrderDetailsPanel.add(posOrderDetailsPanel2, BorderLayout.EAST);

        // The notes area gets a titled border in the shared title colour and font, with 5 pixels
        // of padding inside it.
        TitledBorder notesBorder = new TitledBorder(" Notes ");
        notesBorder.setTitleColor(Params.titleColour);
        notesBorder.setTitleFont(Params.titleFont);

        JPanel notesPanel = new JPanel();
        notesPanel.setLayout(new BorderLayout(0, 0));
        notesPanel.add(new JScrollPane(notes), BorderLayout.CENTER);
        notesPanel.setBorder(new CompoundBorder(notesBorder, new EmptyBorder(5, 5, 5, 5)));

        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new BorderLayout(10, 0));
        detailsPanel.add(posOrderDetailsPanel, BorderLayout.WEST);
        detailsPanel.add(notesPanel, BorderLayout.CENTER);
        detailsPanel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(5, 5, 5, 5)));

        return detailsPanel;
    }

    /**
     * Adds three buttons. The Kit button calls items.add(1), the Item button calls items.add(2),
     * and the delete button calls items.delete(). init() later enables or disables the delete
     * button from Params.deleteRecordsEnabled(). Errors from any of them are shown in a dialog.
     */
    private JPanel setupItemsPanel()
    {
        JButton addItemButtonKit = new JButton("Kit", Images.addIcon);
        addItemButtonKit.setMaximumSize(new Dimension(60, 22));
        addItemButtonKit.setPreferredSize(new Dimension(60, 22));
        addItemButtonKit.setToolTipText("Add record");
        addItemButtonKit.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    items.add(1);
                }
                catch(Exception ex)
                {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JButton addItemButtonProduct = new JButton("Item", Images.addIcon);
        addItemButtonProduct.setMaximumSize(new Dimension(60, 22));
        addItemButtonProduct.setPreferredSize(new Dimension(60, 22));
        addItemButtonProduct.setToolTipText("Add record");
        addItemButtonProduct.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    items.add(2);
                }
                catch(Exception ex)
                {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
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
                    items.delete();
                }
                catch(Exception ex)
                {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        buttonPanel.add(addItemButtonKit);
        buttonPanel.add(addItemButtonProduct);
        buttonPanel.add(deleteItemButton);

        JPanel itemsPanel = new JPanel();
        itemsPanel.setLayout(new BorderLayout(0, 5));
        itemsPanel.add(buttonPanel, BorderLayout.NORTH);
        itemsPanel.add(items, BorderLayout.CENTER);
        itemsPanel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(5, 5, 5, 5)));

        return itemsPanel;
    }

    /**
     * Reverse lookup through the parallel vectors. The int is boxed, so indexOf matches by value.
     * An ID that is not in the list returns null rather than the blank placeholder.
     */
    private String getWarehouseName(int warehouseID)
    {
        String warehouseName = null;
        int i = warehouseIDs.indexOf(warehouseID);
        if (i >= 0)
            warehouseName = warehouseNames.elementAt(i);

        return warehouseName;
    }

    /**
     * Returns the ID at the name's index, or 0 when the name is not in the list. Since 0 is also
     * the placeholder's ID, "nothing selected" and "unknown name" both give 0. If two warehouses
     * share a name, the first in name order wins.
     */
    private int getWarehouseID(String warehouseName)
    {
        Integer warehouseID = new Integer(0);
        int i = warehouseNames.indexOf(warehouseName);
        if (i >= 0)
            warehouseID = warehouseIDs.elementAt(i);

        return warehouseID.intValue();
    }

    /**
     * Rebuilds both vectors from tblWarehouse in name order after the placeholder, then hands the
     * names to the combo. A row is added even when its name is null. SQL errors are rethrown as a
     * plain Exception whose message carries the SQL state and vendor error code.
     */
    private void getWarehouses() throws Exception
    {
        // The vectors are emptied first, so a repeated init() replaces the lists instead of
        // appending duplicates.
        warehouseIDs.removeAllElements();
        warehouseNames.removeAllElements();
        warehouseIDs.addElement(new Integer(0));
        warehouseNames.addElement("");

        String query = " select ID," +
            "\t Name " +
            "from\t tblWarehouse " +
            "order by Name";

        try
        {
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
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        warehouseName.setDataList(warehouseNames);
        warehouseName.setPreferredSize(new Dimension(300, 20));
    }

    /**
     * Same reverse lookup as for warehouses. It returns the display name built in getCustomers(),
     * or null for an ID not in the list.
     */
    private String getCustomerName(int customerID)
    {
        String customerName = null;
        int i = customerIDs.indexOf(customerID);
        if (i >= 0)
            customerName = customerNames.elementAt(i);

        return customerName;
    }

    /**
     * Matches the display name built in getCustomers(), not the raw trading name. Two customers
     * whose display names coincide both resolve to the first one.
     */
    private int getCustomerID(String customerName)
    {
        Integer customerID = new Integer(0);
        int i = customerNames.indexOf(customerName);
        if (i >= 0)
            customerID = customerIDs.elementAt(i);

        return customerID.intValue();
    }

    /**
     * The left join keeps customers that have no address; their address columns read as null.
     * Customers with a null trading name are skipped, so their IDs never enter the lists, and
     * getCustomerName() returns null for them.
     */
    private void getCustomers() throws Exception
    {
        customerIDs.removeAllElements();
        customerNames.removeAllElements();
        customerIDs.addElement(new Integer(0));
        customerNames.addElement("");

        String query = " select tblCustomer.ID," +
            "\t tblCustomer.TradingName, " +
            "       tblAddress.Line1, " +
            "       tblAddress.Line2, " +
            "       tblAddress.Line3, " +
            "       tblAddress.Town, " +
            "       tblAddress.County, " +
            "       tblAddress.Postcode, " +
            "       tblAddress.Country " +
            "from   tblCustomer left join tblAddress on " +
            "    tblAddress.ID = tblCustomer.AddressID " +
            "order by tblCustomer.TradingName";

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
                    // The name shown is built by Params.getCustomerName() from the trimmed trading
                    // name, first address line, town and postcode. Every customer lookup in this
                    // class compares against that built string.
                    customerName = Params.getCustomerName(customerName.trim(), addressLine1, addressTown, addressPostcode);

                    customerIDs.addElement(new Integer(customerID));
                    customerNames.addElement(customerName);
                }
            }
            resultSet.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        customerName.setDataList(customerNames);
        // The customer combo is sized much wider than the others, 700 pixels against 300, because
        // its entries are the built display names.
        customerName.setPreferredSize(new Dimension(700, 20));
    }

    private String getCourierName(int courierID)
    {
        String courierName = null;
        int i = courierIDs.indexOf(courierID);
        if (i >= 0)
            courierName = courierNames.elementAt(i);

        return courierName;
    }

    private int getCourierID(String courierName)
    {
        Integer courierID = new Integer(0);
        int i = courierNames.indexOf(courierName);
        if (i >= 0)
            courierID = courierIDs.elementAt(i);

        return courierID.intValue();
    }

    /**
     * Loads couriers the same way getWarehouses() loads warehouses: a placeholder first, then
     * every row in name order with null names kept.
     */
    private void getCouriers() throws Exception
    {
        courierIDs.removeAllElements();
        courierNames.removeAllElements();
        courierIDs.addElement(new Integer(0));
        courierNames.addElement("");

        String query = " select ID," +
            "\t Name " +
            "from\t tblCourier " +
            "order by Name";

        try
        {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next())
            {
                int courierID = resultSet.getInt(1);
                String courierName = resultSet.getString(2);

                if (courierName != null)
                    courierName = courierName.trim();

                courierIDs.addElement(new Integer(courierID));
                courierNames.addElement(courierName);
            }
            resultSet.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        courierName.setDataList(courierNames);
        courierName.setPreferredSize(new Dimension(300, 20));
    }

    /**
     * A null ID is treated as empty, which matches the placeholder, so an order with no requester
     * selects the blank entry. An unknown ID also gives the empty name.
     */
    private String getUserName(String userID)
    {
        String userName = "";
        if (userID == null)
            userID = "";

        int i = userIDs.indexOf(userID);
        if (i >= 0)
            userName = userNames.elementAt(i);

        return userName;
    }

    /**
     * A null, blank or unknown name gives the empty ID. save() calls this only when an entry above
     * the placeholder is selected.
     */
    private String getUserID(String userName)
    {
        String userID = "";
        if (userName == null)
            userName = "";

        int i = userNames.indexOf(userName);
        if (i >= 0)
            userID = userIDs.elementAt(i);

        return userID;
    }

    /**
     * Rebuilds the user lists from tblUser in name order after an empty placeholder pair, trimming
     * both columns.
     */
    private void getUsers() throws Exception
    {
        userIDs.removeAllElements();
        userNames.removeAllElements();
        userIDs.addElement("");
        userNames.addElement("");

        String query = " select UserID," +
            "\t UserName " +
            "from\t tblUser " +
            "order by UserName";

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

                // A user with no name is listed under the ID itself. For example, ID ABC with a
                // blank name appears as ABC, and getUserID("ABC") maps back to ABC.
                if (((userName == null) || (userName.equals(""))) && (userID != null))
                    userName = userID;

                userIDs.addElement(userID);
                userNames.addElement(userName);
            }
            resultSet.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        requestedBy.setDataList(userNames);
        requestedBy.setPreferredSize(new Dimension(130, 20));
    }

    /**
     * Looks up the selected customer's postcode through the customer's address. It runs on
     * Params.db_statement2, like getCourierParcelCost(), so it does not close a result set that is
     * still open on Params.db_statement.
     */
    private void setCustomer() throws Exception
    {
        // Stays empty when no customer row matches, as for the placeholder ID 0. A matching row
        // with no address reads null from the left join, and that null is what reaches setText().
        String postcode = "";
        String query = " select tblAddress.Postcode " +
            "from\t tblCustomer left join tblAddress on " +
            "    tblAddress.ID = tblCustomer.AddressID " +
            "where\t tblCustomer.ID = " + getCustomerID((String)customerName.getSelectedItem());

        try
        {
            ResultSet resultSet = Params.db_statement2.executeQuery(query);
            while (resultSet.next())
            {
                postcode = resultSet.getString(1);
                if (postcode != null)
                    postcode = postcode.trim();
            }
            resultSet.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        customerPostcode.setText(postcode);
    }

    /**
     * Replaces the postage with the selected courier's parcel cost. The placeholder maps to ID 0,
     * which finds no row, so postage becomes 0.
     */
    private void setCourier() throws Exception
    {
        postage.setAmount(getCourierParcelCost(getCourierID((String)courierName.getSelectedItem())));
    }

    /**
     * Returns 0 when no courier row matches; if more rows matched, the last one read would win. It
     * uses db_statement2 because add() selects its default courier while its tblParameters result
     * set on db_statement is still open, and running another query on that same JDBC statement
     * would close that result set.
     */
    private float getCourierParcelCost(int courierID) throws Exception
    {
        float parcelCost = 0;
        String query = " select ParcelCost from\t tblCourier where  ID = " + courierID;

        try
        {
            ResultSet resultSet = Params.db_statement2.executeQuery(query);
            while (resultSet.next())
            {
                parcelCost = resultSet.getFloat(1);
            }
            resultSet.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        return parcelCost;
    }

    /**
     * Finds the warehouse address and customer address whose types are named by the POS-order
     * columns of tblParameters row 1. It then runs the POS order report for this order with 2 as
     * the fourth argument and an empty path. A missing address stays 0 and is passed on as 0.
     */
    private void print() throws Exception
    {
        long warehouseAddressID = 0;
        long customerAddressID = 0;
        String query = " select AddressID " +
            "from   tblWarehouseAddress " +
            "where  WarehouseID = " + getWarehouseID((String)warehouseName.getSelectedItem()) + " " +
            "and    AddressTypeID = (select WarehousePOSOrderAddressTypeID from tblParameters where ID = 1)";

        try
        {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            // Only the first matching address is used when several have the type.
            if (resultSet.next())
                warehouseAddressID = resultSet.getLong(1);
            resultSet.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        query = " select AddressID " +
            "from   tblCustomerAddress " +
            "where  CustomerID = " + getCustomerID((String)customerName.getSelectedItem()) + " " +
            "and    AddressTypeID = (select CustomerPOSOrderAddressTypeID from tblParameters where ID = 1)";

        try
        {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next())
                customerAddressID = resultSet.getLong(1);
            resultSet.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        Params.crystalReport.runPOSOrderReport(posOrderID, warehouseAddressID, customerAddressID, 2, "");
    }

    /**
     * Runs the same two lookups as print(), but uses the sales-order address type columns of
     * tblParameters, and passes 1 where print() passes 2.
     */
    private void printPreview() throws Exception
    {
        long warehouseAddressID = 0;
        long customerAddressID = 0;
        String query = " select AddressID " +
            "from   tblWarehouseAddress " +
            "where  WarehouseID = " + getWarehouseID((String)warehouseName.getSelectedItem()) + " " +
            "and    AddressTypeID = (select WarehouseSalesOrderAddressTypeID from tblParameters where ID = 1)";

        try
        {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next())
                warehouseAddressID = resultSet.getLong(1);
            resultSet.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        query = " select AddressID " +
            "from   tblCustomerAddress " +
            "where  CustomerID = " + getCustomerID((String)customerName.getSelectedItem()) + " " +
            "and    AddressTypeID = (select CustomerSalesOrderAddressTypeID from tblParameters where ID = 1)";

        try
        {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next())
                customerAddressID = resultSet.getLong(1);
            resultSet.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        Params.crystalReport.runPOSOrderReport(posOrderID, warehouseAddressID, customerAddressID, 1, "");
    }

    /**
     * Runs the same address lookups as printPreview(), reads the warehouse's mail settings,
     * exports the report to a PDF and sends it. The route is the Outlook connector when it can be
     * reached; otherwise the desktop mail handler when supported and enabled by
     * Params.useDesktopEmail; otherwise the JDIC mail call.
     */
    private void email() throws Exception
    {
        long warehouseAddressID = 0;
        long customerAddressID = 0;
        String query = " select AddressID " +
            "from   tblWarehouseAddress " +
            "where  WarehouseID = " + getWarehouseID((String)warehouseName.getSelectedItem()) + " " +
            "and    AddressTypeID = (select WarehouseSalesOrderAddressTypeID from tblParameters where ID = 1)";

        try
        {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next())
                warehouseAddressID = resultSet.getLong(1);
            resultSet.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        query = " select AddressID " +
            "from   tblCustomerAddress " +
            "where  CustomerID = " + getCustomerID((String)customerName.getSelectedItem()) + " " +
            "and    AddressTypeID = (select CustomerSalesOrderAddressTypeID from tblParameters where ID = 1)";

        try
        {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next())
                customerAddressID = resultSet.getLong(1);
            resultSet.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        String emailPOSOrderTo = "";
        String emailPOSOrderCC = "";
        String emailedPOSOrderDirectory = "";
        // The columns read are the warehouse's sales-order mail settings. Each null column becomes
        // an empty string, and with no warehouse row all three stay empty.
        query = " select EmailSalesOrderTo," +
            "\t EmailSalesOrderCC," +
            "\t EmailedSalesOrderDirectory " +
            "from\t tblWarehouse " +
            "where\t ID = " + getWarehouseID((String)warehouseName.getSelectedItem());

        try
        {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next())
            {
                emailPOSOrderTo = resultSet.getString(1);
                emailPOSOrderCC = resultSet.getString(2);
                emailedPOSOrderDirectory = resultSet.getString(3);
                if (emailPOSOrderTo != null)
                    emailPOSOrderTo = emailPOSOrderTo.trim();
                else
                    emailPOSOrderTo = "";
                if (emailPOSOrderCC != null)
                    emailPOSOrderCC = emailPOSOrderCC.trim();
                else
                    emailPOSOrderCC = "";
                if (emailedPOSOrderDirectory != null)
                    emailedPOSOrderDirectory = emailedPOSOrderDirectory.trim();
                else
                    emailedPOSOrderDirectory = "";
            }
            resultSet.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        /*  Produce the attachment  */
        String filename = "SO" + posOrderNumber.getText() + ".pdf";
        // The PDF goes in the system temporary folder, named from the number on screen: number X
        // gives the file SOX.pdf. It is listed in Params.tempFiles before the report writes it.
        File exportFile = new File(System.getProperty("java.io.tmpdir"), filename);
        Params.tempFiles.addElement(exportFile);
        // Passes 4 and the export path. The mail steps below attach the file at exportFile's path.
        Params.crystalReport.runPOSOrderReport(posOrderID, warehouseAddressID, customerAddressID, 4, exportFile.getPath());

        Outlook outlookApplication = null;
        String emailFromName = "";
        String emailFromList = "";
        String emailToList = "";
        String emailCCList = "";
        String emailSubject = "POS Order " + posOrderNumber.getText();
        String emailMessage = "";
        int importanceType = 0;

        if ((emailPOSOrderTo != null) && (!emailPOSOrderTo.equals("")))
            emailToList = emailPOSOrderTo;
        if ((emailPOSOrderCC != null) && (!emailPOSOrderCC.equals("")))
            emailCCList = emailPOSOrderCC;

        boolean useOutlook = true;

        // Creating the connector and reading the current user act as a probe. Any exception is
        // printed and clears useOutlook, which sends the email down the desktop routes instead.
        // The connector is disposed once the name has been read.
        try
        {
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

        if (useOutlook)
        {
            // Passes the To and CC lists, the subject, an empty body, the PDF path and importance
            // 0. How the message is built and sent is left to SendEmail.
            SendEmail.sendOutlookMsg(emailToList,
                emailCCList,
                null,
                emailSubject,
                emailMessage,
                exportFile.getPath(),
                importanceType,
                null,
                true);
        }
        else
        {
            if (Desktop.isDesktopSupported() && Params.useDesktopEmail)
            {
                // URLEncoder turns spaces into '+', which a mailto URI would keep as a literal
                // plus, so each '+' is swapped for %20. A subject of POS Order 7 becomes
                // POS+Order+7 and then POS%20Order%207. A real plus in the text was already
                // encoded as %2B and is untouched.
                emailSubject = URLEncoder.encode(emailSubject, "UTF-8");
                emailMessage = URLEncoder.encode(emailMessage, "UTF-8");
                emailSubject = StringManager.replaceChar(emailSubject, '+', "%20");
                emailMessage = StringManager.replaceChar(emailMessage, '+', "%20");
                // Only the To list, subject and body go into this URI. The To list is added
                // without encoding.
                URI mailURI = new URI("mailto:" + emailToList + "?SUBJECT=" + emailSubject + "&BODY=" + emailMessage);
                Desktop.getDesktop().mail(mailURI);
            }
            else
            {
                // The JDIC route splits the To list on commas and semicolons, so two addresses
                // joined by ';' become two entries. The exported PDF is the only attachment.
                Vector toAddr = new Vector();
                StringTokenizer tokenizer = new StringTokenizer(emailToList, ",;");
                while (tokenizer.hasMoreTokens())
                {
                    String emailAddr = tokenizer.nextToken();
                    toAddr.addElement(emailAddr);
                }

                Vector attachmentList = new Vector();
                attachmentList.addElement(exportFile.getPath());

                Message msg = new Message();
                msg.setToAddrs(toAddr);
                msg.setSubject(emailSubject);
                msg.setBody(emailMessage);
                msg.setAttachments(attachmentList);

                org.jdesktop.jdic.desktop.Desktop.mail(msg);
            }
        }
    }

    /**
     * Builds the next number for the current month. The prefix is POS followed by the current date
     * as two-digit year and month, then comes the highest existing sequence with that prefix plus
     * one, left-padded with zeros to three digits. With prefix P and stored P007 and P012, the
     * next number is P013; with none stored it is P001.
     */
    private String createPOSOrderNumber() throws Exception
    {
        String posOrderNumber = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMM");
        String orderNum = "POS" + dateFormat.format(Params.getCurrentDate().getTime());
        int sequence = 0;

        // The numbers sort as text, so a wider sequence sorts out of step and every row is checked
        // for the highest sequence.
        String query = " select POSOrderNumber from\t tblPOSOrder where\t POSOrderNumber like '" + orderNum + "%' " +
            "order by POSOrderNumber desc";

        try
        {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next())
            {
                String num = resultSet.getString(1);
                // A row equal to the bare prefix is skipped. Any other suffix is parsed as an int,
                // so a suffix with non-digits makes parseInt throw a NumberFormatException, which
                // the SQLException handler below does not catch.
                if (num.length() > orderNum.length())
                    sequence = Math.max(sequence, Integer.parseInt(num.substring(orderNum.length())));
            }
            resultSet.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        posOrderNumber = orderNum + StringManager.padStringLeft("" + (sequence + 1), 3, '0');

        return posOrderNumber;
    }

    /**
     * Calls the parent's public no-argument actionSave() by reflection; a null parameter-type
     * array means no parameters. An exception thrown inside the parent arrives wrapped in
     * InvocationTargetException, so its cause is unwrapped and rethrown, keeping the parent's own
     * message for the error dialog.
     */
    public void actionSave() throws Exception
    {
        Class parameterTypes[] = null;
        Object arguments[] = null;
        try
        {
            Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
            actionSaveMethod.invoke(parent, arguments);
        }
        catch(NoSuchMethodException e)
        {
            throw e;
        }
        catch(IllegalAccessException e)
        {
            throw e;
        }
        catch(InvocationTargetException e)
        {
            throw (Exception)e.getCause();
        }
    }

    /**
     * Same reflective pattern as actionSave(), for the parent's previousRecord().
     */
    private void previousRecord() throws Exception
    {
        Class parameterTypes[] = null;
        Object arguments[] = null;
        try
        {
            Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
            previousRecordMethod.invoke(parent, arguments);
        }
        catch(NoSuchMethodException e)
        {
            throw e;
        }
        catch(IllegalAccessException e)
        {
            throw e;
        }
        catch(InvocationTargetException e)
        {
            throw (Exception)e.getCause();
        }
    }

    /**
     * Same reflective pattern again, for the parent's nextRecord().
     */
    private void nextRecord() throws Exception
    {
        Class parameterTypes[] = null;
        Object arguments[] = null;
        try
        {
            Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
            nextRecordMethod.invoke(parent, arguments);
        }
        catch(NoSuchMethodException e)
        {
            throw e;
        }
        catch(IllegalAccessException e)
        {
            throw e;
        }
        catch(InvocationTargetException e)
        {
            throw (Exception)e.getCause();
        }
    }

    /**
     * Public setter for the read-only weight field. It unboxes the Float, so a null argument
     * throws a NullPointerException.
     */
    public void setTotalOrderWeight(Float totalOrderWeight) throws Exception
    {
        this.totalOrderWeight.setAmount(totalOrderWeight.floatValue());
    }

    /**
     * Checks in a fixed order and stops at the first failure: it focuses that field and throws
     * with a message for the user. For the combos, index 0 is the blank placeholder and -1 means
     * the typed text matches no entry, so both fail. Requester, dispatch date, weight, postage,
     * flags and notes are not checked.
     */
    public void checkMand() throws Exception
    {
        if (posOrderNumber.getText().equals(""))
        {
            posOrderNumber.requestFocus();
            throw new Exception("Enter a POS order number");
        }

        if (warehouseName.getSelectedIndex() <= 0)
        {
            warehouseName.requestFocus();
            throw new Exception("Please select a warehouse");
        }

        if (customerName.getSelectedIndex() <= 0)
        {
            customerName.requestFocus();
            throw new Exception("Please select a customer");
        }

        if (courierName.getSelectedIndex() <= 0)
        {
            courierName.requestFocus();
            throw new Exception("Please select a courier");
        }

        if (orderPlacedDate.getSelectedDate() == null)
        {
            orderPlacedDate.requestFocus();
            throw new Exception("Please enter the date the order was placed");
        }
    }

    /**
     * Must run before the panel is used. It loads the four lists before clear(), which selects
     * index 0 in each combo and so needs the placeholder entries. Errors are shown in dialogs and
     * init carries on. Because the four loads share one try, a failure in an earlier load skips
     * the later ones.
     */
    public void init()
    {
        posOrderNumber.setFormatStyle((byte) 0);

        postage.setAmountFormat(Params.amountFormat);

        // The items panel is initialised before the lists are loaded and before clear(), which
        // later calls items.clear().
        items.init();
        try
        {
            boolean deleteEnabled = Params.deleteRecordsEnabled();
            deleteItemButton.setEnabled(deleteEnabled);
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        try
        {
            getWarehouses();
            getCustomers();
            getCouriers();
            getUsers();
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        clear();

        posOrderNumber.requestFocus();
    }

    /**
     * Resets the form to a blank new order: ID 0, navigation off, every combo on its placeholder
     * and every box unticked. Selecting the customer and courier placeholders can fire
     * setCustomer() and setCourier(), which for ID 0 give an empty postcode and 0 postage. The
     * postcode and postage are blanked after those selections, so the blanks are what remain.
     */
    public void clear()
    {
        posOrderID = 0;
        previous.setEnabled(false);
        next.setEnabled(false);

        posOrderNumber.setText("");
        warehouseName.setSelectedIndex(0);
        customerName.setSelectedIndex(0);
        customerPostcode.setText("");
        courierName.setSelectedIndex(0);
        requestedBy.setSelectedIndex(0);
        // Each picker and amount reset sits in its own empty catch, so a failure in one leaves the
        // rest of the reset running.
        try { orderPlacedDate.setSelectedDate(null); } catch (Exception e) {}
        try { orderDispatchedDate.setSelectedDate(null); } catch (Exception e) {}
        try { totalOrderWeight.setAmount(""); } catch (Exception e) {}
        try { postage.setAmount(""); } catch (Exception e) {}
        picked.setSelected(false);
        onHold.setSelected(false);
        returned.setSelected(false);
        try { returnedDate.setSelectedDate(null); } catch (Exception e) {}
        newConsignmentNumber.setText("");
        claimMadeToCourier.setSelected(false);
        claimPaid.setSelected(false);
        notes.setText("");
        items.clear();

        // No stored row is marked, so modified() compares against blank defaults until find() or
        // save() sets this flag.
        foundPOSOrder = false;

        posOrderNumber.requestFocus();
    }

    /**
     * Clears first, and clear() sets posOrderID to 0. The new ID must therefore be stored after
     * clear() and before find() reads it.
     */
    public void find(long posOrderID, boolean enablePrevious, boolean enableNext) throws Exception
    {
        clear();
        this.posOrderID = posOrderID;
        previous.setEnabled(enablePrevious);
        next.setEnabled(enableNext);
        find();
    }

    /**
     * Loads the header row for posOrderID with the listeners suppressed, maps stored IDs back to
     * names through the vectors, then loads the items and the postcode. When no row exists, the
     * form keeps what it held before, foundPOSOrder stays false and the items are not loaded.
     */
    public void find() throws Exception
    {
        finding = true;
        foundPOSOrder = false;

        String query = " select POSOrderNumber, " +
            "       WarehouseID, " +
            "       CustomerID, " +
            "       CourierID, " +
            "       RequestedBy, " +
            "       OrderPlacedDate, " +
            "       OrderDispatchedDate, " +
            "       TotalWeight, " +
            "       Postage, " +
            "       Picked, " +
            "       OnHold, " +
            "       Returned, " +
            "       ReturnedDate, " +
            "       NewConsignmentNumber, " +
            "       ClaimMadeToCourier, " +
            "       ClaimPaid," +
            "\t Notes " +
            "from\t tblPOSOrder " +
            "where\t ID = " + posOrderID;

        try
        {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next())
            {
                posOrderNumber.setText(resultSet.getString(1));
                int warehouseID = resultSet.getInt(2);
                int customerID = resultSet.getInt(3);
                int courierID = resultSet.getInt(4);
                String requestedBy = resultSet.getString(5);
                orderPlacedDate.setSelectedDate(resultSet.getDate(6));
                orderDispatchedDate.setSelectedDate(resultSet.getDate(7));
                totalOrderWeight.setAmount(resultSet.getFloat(8));
                postage.setAmount(resultSet.getDouble(9));
                String picked = resultSet.getString(10);
                String onHold = resultSet.getString(11);
                String returned = resultSet.getString(12);
                returnedDate.setSelectedDate(resultSet.getDate(13));
                newConsignmentNumber.setText(resultSet.getString(14));
                String claimMadeToCourier = resultSet.getString(15);
                String claimPaid = resultSet.getString(16);
                notes.setText(resultSet.getString(17));

                // Trimming happens after the values are shown, so stored trailing spaces do not
                // stay in the fields.
                if (!posOrderNumber.getText().equals(""))
                    posOrderNumber.setText(posOrderNumber.getText().trim());
                if (requestedBy != null)
                    requestedBy = requestedBy.trim();
                if (!newConsignmentNumber.getText().equals(""))
                    newConsignmentNumber.setText(newConsignmentNumber.getText().trim());
                if (!notes.getText().equals(""))
                    notes.setText(notes.getText().trim());

                // Stored IDs become names through the lists; an ID missing from them gives null.
                warehouseName.setSelectedItem(getWarehouseName(warehouseID));
                customerName.setSelectedItem(getCustomerName(customerID));
                courierName.setSelectedItem(getCourierName(courierID));
                // this. is needed because the local requestedBy holds the stored user ID string,
                // which getUserName() turns into the display name.
                this.requestedBy.setSelectedItem(getUserName(requestedBy));

                // Flags are stored as the text T. Anything else, including null, leaves the box
                // unticked as clear() left it.
                if ((picked != null) && (picked.equals("T")))
                    this.picked.setSelected(true);
                if ((onHold != null) && (onHold.equals("T")))
                    this.onHold.setSelected(true);
                if ((returned != null) && (returned.equals("T")))
                    this.returned.setSelected(true);
                if ((claimMadeToCourier != null) && (claimMadeToCourier.equals("T")))
                    this.claimMadeToCourier.setSelected(true);
                if ((claimPaid != null) && (claimPaid.equals("T")))
                    this.claimPaid.setSelected(true);

                // Putting the caret at 0 makes long names and notes show from their start.
                warehouseName.getAutoTextFieldEditor().setCaretPosition(0);
                customerName.getAutoTextFieldEditor().setCaretPosition(0);
                courierName.getAutoTextFieldEditor().setCaretPosition(0);
                notes.setCaretPosition(0);

                foundPOSOrder = true;
            }
            resultSet.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        if (foundPOSOrder)
        {
            try
            {
                items.find(posOrderID);

                // The postcode is filled here because the customer listener skipped it while
                // finding was true.
                setCustomer();
            }
            catch (Exception ex)
            {
                throw ex;
            }
        }

        finding = false;
        posOrderNumber.requestFocus();
    }

    /**
     * Fills defaults for a new order: a fresh number, the logged-in user as requester unless that
     * user is SYSTEM, today's date as the order date, then the default warehouse and courier from
     * tblParameters row 1. Errors are shown rather than thrown, and a failure in the first part
     * still lets the defaults query run. Because finding is false, selecting the default courier
     * also fills postage with its parcel cost.
     */
    public void add()
    {
        try
        {
            posOrderNumber.setText(createPOSOrderNumber());

            if (!Params.userID.equals("SYSTEM"))
                requestedBy.setSelectedItem(getUserName(Params.userID));

            orderPlacedDate.setSelectedDate(Params.getCurrentDate().getTime());
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        String query = " select DefaultPOSWarehouseID, " +
            "       DefaultPOSCourierID " +
            "from   tblParameters where  ID = 1";

        try
        {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next())
            {
                int warehouseID = resultSet.getInt(1);
                int courierID = resultSet.getInt(2);

                // A stored default of 0 means none is set, so the placeholder stays selected.
                if (warehouseID != 0)
                    warehouseName.setSelectedItem(getWarehouseName(warehouseID));
                if (courierID != 0)
                    courierName.setSelectedItem(getCourierName(courierID));
            }
            resultSet.close();
        }
        catch (SQLException ex)
        {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(),
                "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * The customer is selected after add() finishes, and the customer listener then fills the
     * postcode. An ID not in the list gives a null name.
     */
    public void add(int customerID)
    {
        add();

        customerName.setSelectedItem(getCustomerName(customerID));
    }

    /**
     * Validates with checkMand(), then chooses insert or update by whether a row with posOrderID
     * exists. It builds one SQL statement with the values spliced in as literals, writes the
     * header, saves the items under the same ID and commits once. Any exception rolls back and is
     * rethrown, so a failed item save also undoes the header write.
     */
    public long save() throws Exception
    {
        boolean insert = true;
        // The try only rethrows, so a failed check leaves save() before any database call.
        try { checkMand(); } catch (Exception me) { throw me; }

        // Any row with this ID means update. A cleared form has ID 0, which leads to an insert
        // unless a row with ID 0 exists.
        String select = "select 0 from tblPOSOrder where ID = " + posOrderID;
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

        // Text values start as null, and Java string concatenation turns null into the word null.
        // An empty field is therefore written as SQL NULL, while a filled one becomes a quoted
        // literal after StringManager.SQLStringFormat().
        String posOrderNumber = null;
        String requestedBy = null;
        // Check boxes are stored as quoted T or F, matching the T test in find() and modified().
        String picked = "'F'";
        String onHold = "'F'";
        String returned = "'F'";
        String newConsignmentNumber = null;
        String claimMadeToCourier = "'F'";
        String claimPaid = "'F'";
        String notes = null;

        if (!this.posOrderNumber.getText().equals(""))
            posOrderNumber = "'" + StringManager.SQLStringFormat(this.posOrderNumber.getText()) + "'";
        if (!this.newConsignmentNumber.getText().equals(""))
            newConsignmentNumber = "'" + StringManager.SQLStringFormat(this.newConsignmentNumber.getText()) + "'";
        if (!this.notes.getText().equals(""))
            notes = "'" + StringManager.SQLStringFormat(this.notes.getText()) + "'";
        // The placeholder leaves the requester as NULL; any other entry is stored by user ID, not
        // by display name.
        if (this.requestedBy.getSelectedIndex() > 0)
            requestedBy = "'" + StringManager.SQLStringFormat(getUserID((String)this.requestedBy.getSelectedItem())) + "'";
        if (this.picked.isSelected())
            picked = "'T'";
        if (this.onHold.isSelected())
            onHold = "'T'";
        if (this.returned.isSelected())
            returned = "'T'";
        if (this.claimMadeToCourier.isSelected())
            claimMadeToCourier = "'T'";
        if (this.claimPaid.isSelected())
            claimPaid = "'T'";

        // A LightDateField set to the Params date formats turns each picker's date into the text
        // that getDBDate() places in the statement.
        LightDateField orderPlacedDate = new LightDateField();
        orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        orderPlacedDate.setDate(this.orderPlacedDate.getSelectedDate());
        LightDateField orderDispatchedDate = new LightDateField();
        orderDispatchedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        orderDispatchedDate.setDate(this.orderDispatchedDate.getSelectedDate());
        LightDateField returnedDate = new LightDateField();
        returnedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        returnedDate.setDate(this.returnedDate.getSelectedDate());

        String saveStatement = "";
        if (insert)
        {
            try
            {
                // The new ID comes from IDGenerator for column ID of tblPOSOrder. It is kept in
                // posOrderID for the insert, the item save and the return value.
                posOrderID = IDGenerator.getID("tblPOSOrder", "ID");
            }
            catch (Exception ex)
            {
                throw ex;
            }

            saveStatement =
                " insert into tblPOSOrder" +
                "\t(ID," +
                "\t POSOrderNumber, " +
                "   WarehouseID, " +
                "   CustomerID, " +
                "   CourierID, " +
                "   RequestedBy, " +
                "   OrderPlacedDate, " +
                "   OrderDispatchedDate," +
                "\t TotalWeight," +
                "\t Postage," +
                "\t Picked," +
                "\t OnHold," +
                "\t Returned," +
                "    ReturnedDate," +
                "\t NewConsignmentNumber," +
                "\t ClaimMadeToCourier," +
                "\t ClaimPaid," +
                "\t Notes) values (" +
                posOrderID + "," +
                posOrderNumber + "," +
                getWarehouseID((String)warehouseName.getSelectedItem()) + "," +
                getCustomerID((String)customerName.getSelectedItem()) + "," +
                getCourierID((String)courierName.getSelectedItem()) + "," +
                requestedBy + "," +
                orderPlacedDate.getDBDate() + "," +
                orderDispatchedDate.getDBDate() + "," +
                totalOrderWeight.getAmount() + "," +
                postage.getAmount() + "," +
                picked + "," +
                onHold + "," +
                returned + "," +
                returnedDate.getDBDate() + "," +
                newConsignmentNumber + "," +
                claimMadeToCourier + "," +
                claimPaid + "," +
                notes + ")";
        }
        else
        {
            saveStatement =
                " update tblPOSOrder set " +
                "   POSOrderNumber = " + posOrderNumber + ", " +
                "       WarehouseID = " + getWarehouseID((String)warehouseName.getSelectedItem()) + ", " +
                "       CustomerID = " + getCustomerID((String)customerName.getSelectedItem()) + ", " +
                "       CourierID = " + getCourierID((String)courierName.getSelectedItem()) + ", " +
                "       RequestedBy = " + requestedBy + ", " +
                "       OrderPlacedDate = " + orderPlacedDate.getDBDate() + ", " +
                "       OrderDispatchedDate = " + orderDispatchedDate.getDBDate() + "," +
                "\t     TotalWeight = " + totalOrderWeight.getAmount() + "," +
                "\t     Postage = " + postage.getAmount() + "," +
                "\t     Picked = " + picked + "," +
                "\t     OnHold = " + onHold + "," +
                "\t     Returned = " + returned + ", " +
                "       ReturnedDate = " + returnedDate.getDBDate() + "," +
                "\t     NewConsignmentNumber = " + newConsignmentNumber + "," +
                "\t     ClaimMadeToCourier = " + claimMadeToCourier + "," +
                "\t     ClaimPaid = " + claimPaid + "," +
                "\t     Notes = " + notes + " " +
                "where  ID = " + posOrderID;
        }

        try
        {
            // The header is written before items.save() is given the order ID, and the commit
            // comes only after both succeed.
            Params.db_statement.executeUpdate(saveStatement);

            items.save(posOrderID);

            Params.db.commit();
        }
        catch (SQLException ex)
        {
            // A failed rollback is ignored, so the caller sees the original database error.
            try { Params.db.rollback(); } catch (SQLException e) {}
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        catch (Exception ex)
        {
            try { Params.db.rollback(); } catch (SQLException e) {}
            throw ex;
        }

        // From here on, modified() compares the form against the stored row.
        foundPOSOrder = true;

        return posOrderID;
    }

    /**
     * Reads the stored row when foundPOSOrder is set; otherwise it uses blank defaults of empty
     * text, ID 0, no date, zero amounts and unticked boxes. It then compares each field with the
     * form and adds in items.modified(). A new order therefore counts as modified once add() fills
     * its number and date. If the database read fails, it returns false at once, so callers move
     * on without a save prompt.
     */
    public boolean modified()
    {
        boolean modifiedFlag = false;

        String posOrderNumber = "";
        int warehouseID = 0;
        int customerID = 0;
        int courierID = 0;
        String requestedBy = "";
        LightDateField orderPlacedDate = new LightDateField();
        LightDateField orderDispatchedDate = new LightDateField();
        float totalWeight = 0;
        float postage = 0;
        boolean picked = false;
        boolean onHold = false;
        boolean returned = false;
        LightDateField returnedDate = new LightDateField();
        String newConsignmentNumber = "";
        boolean claimMadeToCourier = false;
        boolean claimPaid = false;
        String notes = "";
        orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        orderDispatchedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        returnedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

        // Screen dates pass through the same LightDateField formatting as the stored ones, so both
        // sides are compared as text in one format.
        LightDateField orderPlacedDt = new LightDateField();
        orderPlacedDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        orderPlacedDt.setDate(this.orderPlacedDate.getSelectedDate());
        LightDateField orderDispatchedDt = new LightDateField();
        orderDispatchedDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        orderDispatchedDt.setDate(this.orderDispatchedDate.getSelectedDate());
        LightDateField returnedDt = new LightDateField();
        returnedDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        returnedDt.setDate(this.returnedDate.getSelectedDate());

        if (foundPOSOrder)
        {
            String query = " select POSOrderNumber, " +
                "       WarehouseID, " +
                "       CustomerID, " +
                "       CourierID, " +
                "       RequestedBy, " +
                "       OrderPlacedDate, " +
                "       OrderDispatchedDate, " +
                "       TotalWeight, " +
                "       Postage, " +
                "       Picked, " +
                "       OnHold, " +
                "       Returned, " +
                "       ReturnedDate, " +
                "       NewConsignmentNumber, " +
                "       ClaimMadeToCourier, " +
                "       ClaimPaid, " +
                "       Notes " +
                "from   tblPOSOrder " +
                "where  ID = " + posOrderID;

            try
            {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                if (resultSet.next())
                {
                    posOrderNumber = resultSet.getString(1);
                    warehouseID = resultSet.getInt(2);
                    customerID = resultSet.getInt(3);
                    courierID = resultSet.getInt(4);
                    requestedBy = resultSet.getString(5);
                    orderPlacedDate.setDate(resultSet.getDate(6));
                    orderDispatchedDate.setDate(resultSet.getDate(7));
                    totalWeight = resultSet.getFloat(8);
                    postage = resultSet.getFloat(9);
                    String pickedStr = resultSet.getString(10);
                    String onHoldStr = resultSet.getString(11);
                    String returnedStr = resultSet.getString(12);
                    returnedDate.setDate(resultSet.getDate(13));
                    newConsignmentNumber = resultSet.getString(14);
                    String claimMadeToCourierStr = resultSet.getString(15);
                    String claimPaidStr = resultSet.getString(16);
                    notes = resultSet.getString(17);

                    if (posOrderNumber != null)
                        posOrderNumber = posOrderNumber.trim();
                    else
                        posOrderNumber = "";
                    if (requestedBy != null)
                        requestedBy = requestedBy.trim();
                    else
                        requestedBy = "";
                    if (newConsignmentNumber != null)
                        newConsignmentNumber = newConsignmentNumber.trim();
                    else
                        newConsignmentNumber = "";
                    if (notes != null)
                        notes = notes.trim();
                    else
                        notes = "";

                    if ((pickedStr != null) && (pickedStr.equals("T")))
                        picked = true;
                    if ((onHoldStr != null) && (onHoldStr.equals("T")))
                        onHold = true;
                    if ((returnedStr != null) && (returnedStr.equals("T")))
                        returned = true;
                    if ((claimMadeToCourierStr != null) && (claimMadeToCourierStr.equals("T")))
                        claimMadeToCourier = true;
                    if ((claimPaidStr != null) && (claimPaidStr.equals("T")))
                        claimPaid = true;
                }
                resultSet.close();
            }
            catch (Exception ex)
            {
                return false;
            }
        }

        // Screen text is trimmed the same way the stored text was, so trailing spaces alone do not
        // count as a change.
        if (!posOrderNumber.equals(this.posOrderNumber.getText().trim()))
            modifiedFlag = true;
        if (warehouseID != getWarehouseID((String)warehouseName.getSelectedItem()))
            modifiedFlag = true;
        if (customerID != getCustomerID((String)customerName.getSelectedItem()))
            modifiedFlag = true;
        if (courierID != getCourierID((String)courierName.getSelectedItem()))
            modifiedFlag = true;
        // The requester is compared by user ID. The placeholder gives the empty ID, which matches
        // a null stored requester turned into an empty string above.
        if (!requestedBy.equals(getUserID((String)this.requestedBy.getSelectedItem())))
            modifiedFlag = true;
        if (!orderPlacedDate.getText().equals(orderPlacedDt.getText()))
            modifiedFlag = true;
        if (!orderDispatchedDate.getText().equals(orderDispatchedDt.getText()))
            modifiedFlag = true;
        // Both weights pass through Params.round with 2 before comparing as floats. For postage,
        // only the screen value is rounded; the stored float is used as read.
        if ((float)Params.round(totalWeight, 2) != (float)Params.round(totalOrderWeight.getAmount(), 2))
            modifiedFlag = true;
        if (postage != (float)Params.round(this.postage.getAmount(), 2))
            modifiedFlag = true;
        if (picked != this.picked.isSelected())
            modifiedFlag = true;
        if (onHold != this.onHold.isSelected())
            modifiedFlag = true;
        if (returned != this.returned.isSelected())
            modifiedFlag = true;
        if (!returnedDate.getText().equals(returnedDt.getText()))
            modifiedFlag = true;
        if (!newConsignmentNumber.equals(this.newConsignmentNumber.getText().trim()))
            modifiedFlag = true;
        if (claimMadeToCourier != this.claimMadeToCourier.isSelected())
            modifiedFlag = true;
        if (claimPaid != this.claimPaid.isSelected())
            modifiedFlag = true;
        if (!notes.equals(this.notes.getText().trim()))
            modifiedFlag = true;

        // Any change in the item rows also marks the order as modified, even when every header
        // field matches.
        if (items.modified())
            modifiedFlag = true;

        return modifiedFlag;
    }

    /**
     * Replaces the panel's own method without calling super, so the listener is added to every
     * input field and to the items panel but not to this panel.
     */
    public void addKeyListener(KeyListener listener)
    {
        posOrderNumber.addKeyListener(listener);
        warehouseName.addKeyListener(listener);
        customerName.addKeyListener(listener);
        customerPostcode.addKeyListener(listener);
        courierName.addKeyListener(listener);
        requestedBy.addKeyListener(listener);
        orderPlacedDate.addKeyListener(listener);
        orderDispatchedDate.addKeyListener(listener);
        totalOrderWeight.addKeyListener(listener);
        postage.addKeyListener(listener);
        picked.addKeyListener(listener);
        onHold.addKeyListener(listener);
        returned.addKeyListener(listener);
        returnedDate.addKeyListener(listener);
        newConsignmentNumber.addKeyListener(listener);
        claimMadeToCourier.addKeyListener(listener);
        claimPaid.addKeyListener(listener);
        notes.addKeyListener(listener);
        items.addKeyListener(listener);
    }

    /**
     * Static, so it can delete any order by ID without a panel. It deletes the item rows first,
     * then the header, and commits both together; any failure rolls back and rethrows. An ID with
     * no row deletes nothing and still commits.
     */
    public static void deletePOSOrder(long posOrderID) throws Exception
    {
        String query = "";
        String delete = "";
        String posOrderNumber = "";

        try
        {
            query = " select POSOrderNumber from   tblPOSOrder where  ID = " + posOrderID;
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next())
            {
                posOrderNumber = resultSet.getString(1);
                if (posOrderNumber != null)
                    posOrderNumber = posOrderNumber.trim();
            }
            resultSet.close();

            delete = " delete from tblPOSOrderItem where  POSOrderID = " + posOrderID;
            Params.db_statement.executeUpdate(delete);

            delete = " delete from tblPOSOrder where  ID = " + posOrderID;
            Params.db_statement.executeUpdate(delete);

            Params.db.commit();
        }
        catch (SQLException ex)
        {
            try { Params.db.rollback(); } catch (SQLException e) {}
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        catch (Exception ex)
        {
            try { Params.db.rollback(); } catch (SQLException e) {}
            throw ex;
        }
    }

    /**
     * Called when a dialog closes, to return keyboard focus to this panel.
     */
    public void dialogClosed()
    {
        requestFocus();
    }

    public String getPOSOrderNumber()
    {
        return posOrderNumber.getText();
    }

    /**
     * Returns the order date as text in the Params display format, produced through a
     * LightDateField.
     */
    public String getOrderPlacedDate()
    {
        LightDateField orderPlacedDate = new LightDateField();
        orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        orderPlacedDate.setDate(this.orderPlacedDate.getSelectedDate());

        return orderPlacedDate.getText();
    }

    public String getWarehouse()
    {
        return (String)warehouseName.getSelectedItem();
    }

    /**
     * Boxes the lookup's int, giving 0 when nothing or an unknown name is selected.
     */
    public Integer getWarehouseID()
    {
        return getWarehouseID((String)warehouseName.getSelectedItem());
    }

    public String getCustomer()
    {
        return (String)customerName.getSelectedItem();
    }

    public Integer getCustomerID()
    {
        return getCustomerID((String)customerName.getSelectedItem());
    }

    public String getCustomerPostcode()
    {
        return customerPostcode.getText();
    }

    public boolean getOnHold()
    {
        return onHold.isSelected();
    }

    public boolean getPicked()
    {
        return picked.isSelected();
    }

    /**
     * An order counts as dispatched exactly when the dispatch-date picker holds a date; the picked
     * and on-hold flags play no part.
     */
    public boolean getDispatched()
    {
        boolean dispatched = false;
        if (orderDispatchedDate.getSelectedDate() != null)
            dispatched = true;

        return dispatched;
    }

    /**
     * Returns the empty string when the placeholder or an unknown name is selected.
     */
    public String getRequestedByUserID()
    {
        return getUserID((String)requestedBy.getSelectedItem());
    }
}
