/*
 * Edits one porterage sales order header and hosts its items table, moving values between the
 * screen, the lookup lists and the database. init loads every lookup into paired ID and name
 * vectors and clears the form; find, add and save then translate between combo selections and
 * stored IDs through getID, getName and the user helpers. getFormValues, columnList and the
 * columns array share one column order, and the select in find and modified, the insert and update
 * in save, and sameValue all depend on it. The finding flag, shared by init, clear and find, stops
 * the listeners from pushing half-loaded values to the items while fields are filled. The buttons
 * reach the parent by reflection through actionSave, previousRecord and nextRecord, while save
 * itself commits the header, the items and the customer's last transaction date in one
 * transaction.
 */
package com.welrira.hsl;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.AmountFieldFormat;
import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * Form panel for one porterage sales order: the header held in tblPorterageSalesOrder and the
 * items in PorterageSalesOrderItems, sold from the porterage stock of the porterage customer to
 * the customer. The items table calls back into this panel by reflection for the currency, the
 * free of charge flag, the order details and to report the totals. The parent is reached by
 * reflection too, so it must have public no-argument actionSave, previousRecord and nextRecord
 * methods.
 */
class PorterageSalesOrder extends JPanel 
{
    /**
     * Header columns written by save() and compared by modified(), in the order of the values
     * returned by getFormValues().
     */
    private static final String columns[] = { "SalesOrderNumber",
                                               "PorterageCustomerID",
                                               "CustomerID",
                                               "OriginatingWarehouseID",
                                               "OrderPlacedDate",
                                               "OrderPlacedBy",
                                               "CustomerReference",
                                               "RequestedBy",
                                               "AuthorisedBy",
                                               "CostCentreID",
                                               "FreeOfCharge",
                                               "FreeOfChargeReasonID",
                                               "TotalOrderPrice",
                                               "TotalProductDuty",
                                               "TotalOrderDuty",
                                               "TotalNetOfDuty" };

    /**
     * Used only as the target of the reflective calls in actionSave, previousRecord and
     * nextRecord, so its declared type can stay Object.
     */
    private Object parent;
    /**
     * Owner of every dialog this panel shows, and handed to the items table when it is built.
     */
    private JFrame parentFrame;
    /**
     * Read once, in setupPanel. When it is false the previous and next buttons are never added to
     * the layout, but clear and find still enable and disable them.
     */
    private boolean showNavigation;

    /**
     * Zero means the form is not bound to a stored row.
     */
    private long porterageSalesOrderID;

    /**
     * Enabled only by find(long, boolean, boolean), from the flags its caller passes; clear
     * disables both again.
     */
    private JButton previous = new JButton(Images.upIcon);
    private JButton next = new JButton(Images.downIcon);

    /**
     * Free text. add() fills it from createSalesOrderNumber, checkMand rejects it when blank, and
     * creditItems prefixes it with CN.
     */
    private FormattedTextField salesOrderNumber = new FormattedTextField(8);
    /**
     * Every lookup combo starts with an empty list; init fills it through setDataList, with the
     * names vector of its pair.
     */
    private AutoCompleteComboBox porterageCustomerName = new AutoCompleteComboBox(new Vector<String>());
    private AutoCompleteComboBox customerName = new AutoCompleteComboBox(new Vector<String>());
    private AutoCompleteComboBox originatingWarehouseName = new AutoCompleteComboBox(new Vector<String>());
    /**
     * Built in setupDetailsPanel rather than here, because it is an anonymous subclass. The
     * constructor runs setupPanel, so the picker exists before any other method can use it.
     */
    private JDatePicker orderPlacedDate;
    private AutoCompleteComboBox orderPlacedBy = new AutoCompleteComboBox(new Vector<String>());
    private TextField customerReference = new TextField(15);
    private AutoCompleteComboBox requestedBy = new AutoCompleteComboBox(new Vector<String>());
    private AutoCompleteComboBox authorisedBy = new AutoCompleteComboBox(new Vector<String>());
    private AutoCompleteComboBox costCentre = new AutoCompleteComboBox(new Vector<String>());
    private JCheckBox freeOfCharge = new JCheckBox("Free of charge");
    private AutoCompleteComboBox freeOfChargeReason = new AutoCompleteComboBox(new Vector<String>());
    private JButton printPreview = new JButton(Images.previewIcon);
    private JButton print = new JButton(Images.printIcon);
    /**
     * The four price totals share currencyAmountFormat. init gives the case and weight totals
     * Params.noCurrencyAmountFormat instead, so a currency symbol never appears on them.
     */
    private AmountField totalOrderPrice = new AmountField(6);
    private AmountField totalProductDuty = new AmountField(6);
    private AmountField totalOrderDuty = new AmountField(6);
    private AmountField totalNetOfDuty = new AmountField(6);
    /**
     * Cases and weight are display only: they are not in the columns array, so save never writes
     * them and modified never compares them.
     */
    private AmountField totalNumberOfCases = new AmountField(6);
    private AmountField totalOrderWeight = new AmountField(6);

    /**
     * Created in the constructor before setupPanel, because setupItemsPanel adds it to the layout
     * and every listener refers to it.
     */
    private PorterageSalesOrderItems items;
    /**
     * Created on the first credit and reused afterwards, so later credits open the same details
     * object.
     */
    private PorterageCreditNoteDetails porterageCreditNoteDetails;

    /**
     * Set while a record is loaded or the form cleared, so the combo listeners leave the items
     * alone.
     */
    private boolean finding = false;
    /**
     * Set by find when a row is loaded and by save on success, and reset by clear. It selects
     * which branch of modified runs: comparing with the stored row, or checking for any entered
     * value.
     */
    private boolean foundPorterageSalesOrder = false;

    /**
     * Kept as a field, unlike the add button, because init enables it only when
     * Params.deleteRecordsEnabled allows it.
     */
    private JButton deleteItemButton = new JButton(Images.deleteIcon);

    /**
     * The ID and name vectors in each pair stay in step. Element 0 is always the empty
     * placeholder.
     */
    private Vector<Integer> porterageCustomerIDs = new Vector<Integer>();
    private Vector<String> porterageCustomerNames = new Vector<String>();
    private Vector<Integer> customerIDs = new Vector<Integer>();
    private Vector<String> customerNames = new Vector<String>();
    private Vector<Integer> warehouseIDs = new Vector<Integer>();
    private Vector<String> warehouseNames = new Vector<String>();
    /**
     * User IDs are strings, so this pair has its own helpers, getUserName and getUserID, instead
     * of getName and getID. Its placeholder is "" in both vectors.
     */
    private Vector<String> userIDs = new Vector<String>();
    private Vector<String> userNames = new Vector<String>();
    private Vector<Integer> costCentreIDs = new Vector<Integer>();
    private Vector<String> costCentreNames = new Vector<String>();
    private Vector<Integer> freeOfChargeReasonIDs = new Vector<Integer>();
    private Vector<String> freeOfChargeReasonNames = new Vector<String>();

    // customer related values
    private int currencyID = 0;
    private String currencyCode = "";
    private String currencySymbol = "";
    private String customerPostcode = "";
    private boolean addDutyToOrder = false;

    /**
     * Shared by the price fields; setCustomer() changes its symbol to the customer's currency.
     */
    private AmountFieldFormat currencyAmountFormat = new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "", false, false);

    /**
     * Builds the layout only. Nothing is read from the database here, so init must run before the
     * form is used, or the lookup combos stay empty.
     */
    PorterageSalesOrder(Object parent, JFrame parentFrame, boolean showNavigation)
    {
        this.parent = parent;
        this.parentFrame = parentFrame;
        this.showNavigation = showNavigation;

        // Must come before setupPanel, which places the items in the layout and wires buttons that
        // call into them.
        items = new PorterageSalesOrderItems(this, this.parentFrame);
        
        setupPanel();
    }

    /**
     * Lays out the number and two customer rows above the details panel, and places the items
     * panel in the centre so it takes the remaining height.
     */
    private void setupPanel()
    {
        previous.setPreferredSize(new Dimension(22, 22));
        previous.setMaximumSize(new Dimension(22, 22));
        previous.setToolTipText("Previous record");
        // Only YES saves; a failed save throws before the move, so the record stays on screen.
        previous.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    if (modified())
                    {
                        // YES saves and then moves, NO moves and drops the changes, and CANCEL or
                        // closing the dialog leaves the record on screen.
                        int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (option == JOptionPane.YES_OPTION)
                            actionSave();
                        else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
                            return;
                    }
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
        // Same flow as the previous button: YES saves first, NO moves without saving, and CANCEL
        // or closing stays. A failed save throws before nextRecord, and the dialog shows why.
        next.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    if (modified())
                    {
                        int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (option == JOptionPane.YES_OPTION)
                            actionSave();
                        else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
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

        // All eight lookup combos get the same settings, so adding a lookup means adding its combo
        // to this array too.
        AutoCompleteComboBox comboBoxes[] = { porterageCustomerName, customerName, originatingWarehouseName, orderPlacedBy,
                                              requestedBy, authorisedBy, costCentre, freeOfChargeReason };
        for (int i = 0; i < comboBoxes.length; i++)
        {
            comboBoxes[i].setEditable(true);
            comboBoxes[i].setBackground(Color.white);
            comboBoxes[i].setStrict(true);
        }

        // The items take stock from the porterage customer and are priced for the customer.
        porterageCustomerName.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                // The check keeps selections made by find and clear from reaching the items; find
                // sets the porterage customer on the items itself once loading is done. Choosing
                // the empty placeholder gives ID 0.
                if (!finding)
                    items.setPorterageCustomer(getID(porterageCustomerIDs, porterageCustomerNames, (String) porterageCustomerName.getSelectedItem()));
            }
        });
        customerName.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                if (!finding)
                {
                    try
                    {
                        // setCustomer resets the currency, postcode and duty values before
                        // querying. A database error therefore leaves them blank, and the error is
                        // shown here rather than stopping the form.
                        setCustomer(getID(customerIDs, customerNames, (String) customerName.getSelectedItem()));
                    }
                    catch (Exception ex)
                    {
                        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });

        // Built whether or not showNavigation is set; it is added to the number row only when it
        // is.
        JPanel navigationPanel = new JPanel();
        navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        navigationPanel.add(previous);
        navigationPanel.add(next);
        navigationPanel.setBorder(new EmptyBorder(0, 10, 0, 0));

        JPanel row0Panel = new JPanel();
        row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row0Panel.add(new JLabel("Number:"));
        row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

        JPanel row1Panel = new JPanel();
        row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        row1Panel.add(salesOrderNumber);
        if (showNavigation)
        {
            row1Panel.add(navigationPanel);
        }

        JPanel row2Panel = new JPanel();
        row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row2Panel.add(new JLabel("Porterage customer:"));
        row2Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

        JPanel row3Panel = new JPanel();
        row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        row3Panel.add(porterageCustomerName);

        JPanel row4Panel = new JPanel();
        row4Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row4Panel.add(new JLabel("Customer:"));
        row4Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

        JPanel row5Panel = new JPanel();
        row5Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        row5Panel.add(customerName);

        // Stacks each label row above its field row. The struts give 2 pixels inside a pair and 5
        // between pairs.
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

        // A left-aligned flow panel around the box keeps the title rows at their preferred widths
        // instead of stretching them across the form.
        JPanel titlePanel = new JPanel();
        titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        titlePanel.add(titleBox1);

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.add(titlePanel, BorderLayout.NORTH);
        topPanel.add(setupDetailsPanel(), BorderLayout.CENTER);

        // The vertical gap of 10 separates the header area from the items panel.
        setLayout(new BorderLayout(0, 10));
        add(topPanel, BorderLayout.NORTH);
        add(setupItemsPanel(), BorderLayout.CENTER);
        setBorder(new EmptyBorder(5, 5, 5, 5));
    }

    /**
     * A missing month or year of a typed date is taken from the current date.
     */
    private JPanel setupDetailsPanel()
    {
        // An anonymous subclass, so the missing-part defaulting runs on every commit before the
        // picker's own handling.
        orderPlacedDate = new JDatePicker()
        {
            public void commitEdit()
            {
                if (!dateModel.isSet(Calendar.MONTH))
                {
                    // Any failure to read the current date or to set the field is ignored, so
                    // super.commitEdit still runs with whatever the user typed.
                    try { dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH)); } catch (Exception e) {}
                }
                if (!dateModel.isSet(Calendar.YEAR))
                {
                    try { dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR)); } catch (Exception e) {}
                }
                super.commitEdit();
            }
        };
        orderPlacedDate.setPreferredSize(new Dimension(110, 20));
        orderPlacedDate.setEditable(false);

        // The detail combos use a plain font; the two customer combos and the warehouse combo keep
        // the default one.
        AutoCompleteComboBox comboBoxes[] = { orderPlacedBy, requestedBy, authorisedBy, costCentre, freeOfChargeReason };
        for (int i = 0; i < comboBoxes.length; i++)
        {
            comboBoxes[i].setFont(comboBoxes[i].getFont().deriveFont(Font.PLAIN));
        }

        // The totals cannot be typed into. They change only through find, clear and the setters
        // the items call.
        AmountField totals[] = { totalOrderPrice, totalProductDuty, totalOrderDuty, totalNetOfDuty, totalNumberOfCases, totalOrderWeight };
        for (int i = 0; i < totals.length; i++)
        {
            totals[i].setEditable(false);
            totals[i].setBackground(Params.noEditColour);
        }

        // The prices of the items follow the free of charge flag.
        freeOfCharge.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                // A loaded or cleared record sets the checkbox while finding is true, so the items
                // are told only when the user ticks or unticks it.
                if (!finding)
                    items.setFreeOfCharge();
            }
        });

        printPreview.setPreferredSize(new Dimension(21, 21));
        printPreview.setToolTipText("Preview the sales order");
        printPreview.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    // The report is built from the stored order, so the form is saved first.
                    actionSave();
                    // Mode 1 previews. When actionSave throws, this line is never reached and no
                    // report runs.
                    printReport(1);
                }
                catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        print.setPreferredSize(new Dimension(21, 21));
        print.setToolTipText("Print the sales order");
        print.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    // The same save-first rule as the preview, with mode 2 to print.
                    actionSave();
                    printReport(2);
                }
                catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JPanel printPanel = new JPanel();
        printPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        printPanel.add(printPreview);
        printPanel.add(print);
        printPanel.setBorder(new EmptyBorder(0, 10, 0, 0));

        // Each label is paired with the component at the same index, so the two arrays must stay
        // in step.
        JPanel orderPanel = labelledPanel(new String[] { "Originating warehouse: ", "Order placed date: ", "Order placed by: ", "Customer reference: " },
                                          new Component[] { originatingWarehouseName, orderPlacedDate, orderPlacedBy, customerReference });
        JPanel authorisationPanel = labelledPanel(new String[] { "Requested by: ", "Authorised by: ", "Cost centre: ", "Free of charge reason: " },
                                                  new Component[] { requestedBy, authorisedBy, costCentre, freeOfChargeReason });

        Box flagsBox = Box.createVerticalBox();
        flagsBox.add(freeOfCharge);
        flagsBox.add(Box.createVerticalStrut(5));
        flagsBox.add(printPanel);

        JPanel orderDetailsPanel1 = new JPanel();
        orderDetailsPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        orderDetailsPanel1.add(orderPanel);
        orderDetailsPanel1.add(new JLabel("    "));
        orderDetailsPanel1.add(authorisationPanel);
        orderDetailsPanel1.add(new JLabel("    "));
        orderDetailsPanel1.add(flagsBox);

        // The duty and net figures come from the items through the setters and are stored by save,
        // so their labels and the columns array must describe the same values.
        JPanel totalsPanel1 = labelledPanel(new String[] { "Total price: ", "Product duty: ", "Duty element: " },
                                            new Component[] { totalOrderPrice, totalProductDuty, totalOrderDuty });
        JPanel totalsPanel2 = labelledPanel(new String[] { "Net of duty: ", "Total cases: ", "Order weight: " },
                                            new Component[] { totalNetOfDuty, totalNumberOfCases, totalOrderWeight });

        JPanel orderDetailsPanel2 = new JPanel();
        orderDetailsPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 0));
        orderDetailsPanel2.add(totalsPanel1);
        orderDetailsPanel2.add(totalsPanel2);

        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new BorderLayout(0, 10));
        detailsPanel.add(orderDetailsPanel1, BorderLayout.NORTH);
        detailsPanel.add(orderDetailsPanel2, BorderLayout.SOUTH);
        detailsPanel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(5, 5, 5, 5)));

        return detailsPanel;
    }

    /**
     * Labels in one column and their fields, left aligned, in the next.
     */
    private static JPanel labelledPanel(String labels[], Component fields[])
    {
        JPanel labelsPanel = new JPanel();
        // The labels grid uses a vertical gap of 7 and the fields grid a gap of 3, so only these
        // gaps line each label up with its field row.
        labelsPanel.setLayout(new GridLayout(labels.length, 0, 0, 7));
        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(fields.length, 0, 0, 3));
        for (int i = 0; i < labels.length; i++)
        {
            labelsPanel.add(new JLabel(labels[i]));
            JPanel fieldPanel = new JPanel();
            fieldPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
            fieldPanel.add(fields[i]);
            fieldsPanel.add(fieldPanel);
        }
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panel.add(labelsPanel);
        panel.add(fieldsPanel);
        return panel;
    }

    /**
     * The buttons act on the selected rows of the items table. The credit button saves the whole
     * order first, through the parent.
     */
    private JPanel setupItemsPanel()
    {
        JButton addItemButton = new JButton(Images.addIcon);
        addItemButton.setMaximumSize(new Dimension(22, 22));
        addItemButton.setPreferredSize(new Dimension(22, 22));
        addItemButton.setToolTipText("Add record");
        addItemButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Adding a row needs no database work, so unlike delete it has no error dialog.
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
                    // Errors from deleting an item, including database errors, are shown in a
                    // dialog, and the table keeps its rows.
                    items.delete();
                }
                catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JButton creditItemsButton = new JButton("Credit");
        creditItemsButton.setPreferredSize(new Dimension(80, 22));
        creditItemsButton.setToolTipText("Raise a credit note for the selected sales order items");
        creditItemsButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    // The items to credit are read from the stored order, so the form is saved
                    // first.
                    actionSave();
                    creditItems();
                }
                catch (Exception ex)
                {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        buttonPanel.add(addItemButton);
        buttonPanel.add(deleteItemButton);
        buttonPanel.add(new JLabel("  "));
        buttonPanel.add(creditItemsButton);

        JPanel itemsPanel = new JPanel();
        itemsPanel.setLayout(new BorderLayout(0, 5));
        itemsPanel.add(buttonPanel, BorderLayout.NORTH);
        itemsPanel.add(items, BorderLayout.CENTER);
        itemsPanel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(5, 5, 5, 5)));

        return itemsPanel;
    }

    /**
     * Reverse of getID. ID 0 gives the placeholder "", and an ID missing from the list gives null,
     * for example a stored warehouse whose row has since gone.
     */
    private static String getName(Vector<Integer> ids, Vector<String> names, int id)
    {
        int i = ids.indexOf(new Integer(id));
        if (i >= 0)
        {
            return names.elementAt(i);
        }
        return null;
    }

    /**
     * Returns 0 for the empty placeholder or for a name not in the list.
     */
    private static int getID(Vector<Integer> ids, Vector<String> names, String name)
    {
        int i = names.indexOf(name);
        if (i >= 0)
        {
            return ids.elementAt(i).intValue();
        }
        return 0;
    }

    /**
     * The stored ID is trimmed before lookup. null, blank and unknown IDs all give "", the
     * placeholder, so the combo shows no user.
     */
    private String getUserName(String userID)
    {
        int i = userIDs.indexOf(userID == null ? "" : userID.trim());
        if (i >= 0)
        {
            return userNames.elementAt(i);
        }
        return "";
    }

    /**
     * Reverse of getUserName. The placeholder gives "", which getFormValues turns into null
     * through trim.
     */
    private String getUserID(String userName)
    {
        int i = userNames.indexOf(userName == null ? "" : userName);
        if (i >= 0)
        {
            return userIDs.elementAt(i);
        }
        return "";
    }

    /**
     * Rebuilds an ID and name list from a two column query, with the placeholder at index 0.
     */
    private static void getList(String query, Vector<Integer> ids, Vector<String> names, AutoCompleteComboBox comboBox, int width) throws Exception
    {
        ids.removeAllElements();
        names.removeAllElements();
        ids.addElement(new Integer(0));
        names.addElement("");

        try
        {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next())
            {
                String name = resultSet.getString(2);
                ids.addElement(new Integer(resultSet.getInt(1)));
                // A null name stays null in the list, so getID can still match it when the combo
                // reports a null selection.
                names.addElement(name == null ? null : name.trim());
            }
            resultSet.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        comboBox.setDataList(names);
        comboBox.setPreferredSize(new Dimension(width, 20));
    }

    /**
     * Rebuilds a customer list, shown by name and address. Only porterage customers are listed
     * when porterageOnly is set; rows with a null trading name are skipped.
     */
    private static void getCustomers(boolean porterageOnly, Vector<Integer> ids, Vector<String> names, AutoCompleteComboBox comboBox) throws Exception
    {
        ids.removeAllElements();
        names.removeAllElements();
        ids.addElement(new Integer(0));
        names.addElement("");

        // Rows are sorted by trading name, so the combo lists customers alphabetically whatever
        // address text Params.getCustomerName adds.
        String query = " select tblCustomer.ID," + "\t tblCustomer.TradingName," + "        tblAddress.Line1," + "        tblAddress.Town," + "        tblAddress.Postcode " + "from   tblCustomer " + "left join tblAddress on" + "     tblAddress.ID = tblCustomer.AddressID ";
        if (porterageOnly)
        {
            query += "where  tblCustomer.Porterage = 'T' ";
        }
        query += "order by tblCustomer.TradingName";

        try
        {
            // Rows come back in trading-name order, and a customer whose trading name is null is
            // never selectable, so find cannot show one.
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next())
            {
                int customerID = resultSet.getInt(1);
                String customerName = resultSet.getString(2);
                if (customerName != null)
                {
                    ids.addElement(new Integer(customerID));
                    names.addElement(Params.getCustomerName(customerName.trim(), resultSet.getString(3), resultSet.getString(4), resultSet.getString(5)));
                }
            }
            resultSet.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        comboBox.setDataList(names);
        // The width is fixed at 700 because each entry carries the address; getList takes a width
        // instead.
        comboBox.setPreferredSize(new Dimension(700, 20));
    }

    /**
     * Fills the single user pair shared by the three user combos. Both IDs and names are trimmed;
     * a row with a null ID is kept, with a null name unless the database supplied one.
     */
    private void getUsers() throws Exception
    {
        userIDs.removeAllElements();
        userNames.removeAllElements();
        userIDs.addElement("");
        userNames.addElement("");

        String query = " select UserID," + "\t UserName " + "from   tblUser " + "order by UserName";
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
                // A user with no name is listed under the ID.
                if ((userName == null || userName.equals("")) && userID != null)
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

        // All three combos receive the same userNames vector, so any later change to it shows in
        // all of them.
        AutoCompleteComboBox userComboBoxes[] = { orderPlacedBy, requestedBy, authorisedBy };
        for (int i = 0; i < userComboBoxes.length; i++)
        {
            userComboBoxes[i].setDataList(userNames);
            userComboBoxes[i].setPreferredSize(new Dimension(150, 20));
        }
    }

    /**
     * Reads the customer's currency, duty status and postcode for the items.
     */
    private void setCustomer(int customerID) throws Exception
    {
        currencyID = 0;
        currencyCode = "";
        currencySymbol = "";
        customerPostcode = "";
        addDutyToOrder = false;

        String query = " select tblCustomer.SalesOrderCurrencyID," + "        tblCurrency.Code," + "        tblCurrency.Symbol," + "        tblCustomer.DutyStatusID," + "        tblAddress.Postcode " + "from   (tblCustomer left join tblCurrency on" + "     tblCurrency.ID = tblCustomer.SalesOrderCurrencyID) left join tblAddress on" + "     tblAddress.ID = tblCustomer.AddressID " + "where  tblCustomer.ID = ?";
        try
        {
            PreparedStatement statement = Params.db.prepareStatement(query);
            statement.setInt(1, customerID);
            ResultSet resultSet = statement.executeQuery();
            if (resultSet.next())
            {
                // getInt gives 0 for a null currency ID, the same value as the reset, so
                // getCurrencyID reports 0 for a customer with no order currency.
                currencyID = resultSet.getInt(1);
                currencyCode = resultSet.getString(2);
                currencySymbol = resultSet.getString(3);
                int dutyStatusID = resultSet.getInt(4);
                customerPostcode = resultSet.getString(5);

                currencyCode = (currencyCode == null) ? "" : currencyCode.trim();
                currencySymbol = (currencySymbol == null) ? "" : currencySymbol.trim();
                customerPostcode = (customerPostcode == null) ? "" : customerPostcode.trim();

                // The duty status indexes the per-location table of statuses that add duty.
                if (Params.location == 0 && dutyStatusID >= 0 && dutyStatusID < Params.addDutyToOrders_UK.length)
                    addDutyToOrder = Params.addDutyToOrders_UK[dutyStatusID];
                else if (Params.location == 1 && dutyStatusID >= 0 && dutyStatusID < Params.addDutyToOrders_IRE.length)
                    addDutyToOrder = Params.addDutyToOrders_IRE[dutyStatusID];
            }
            resultSet.close();
            statement.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        // The format object is shared, so changing its symbol here changes all four price fields
        // at once, even when the symbol is empty.
        currencyAmountFormat.setCurrencySymbol(currencySymbol);
        currencyAmountFormat.setShowCurrencySymbol(true);
        AmountField prices[] = { totalOrderPrice, totalProductDuty, totalOrderDuty, totalNetOfDuty };
        for (int i = 0; i < prices.length; i++)
        {
            prices[i].setAmountFormat(currencyAmountFormat);
        }

        // The items hear about the customer last, by which time getCurrencyID, getCurrencyCode,
        // getCurrencySymbol and getCustomerPostcode return the new values.
        items.setCustomer(customerID, addDutyToOrder);
    }

    /**
     * Builds the next number as PS + yyMM of the current date + a three-digit sequence.
     */
    private String createSalesOrderNumber() throws Exception
    {
        String orderNumber = "PS" + new SimpleDateFormat("yyMM").format(Params.getCurrentDate().getTime());
        int sequence = 0;

        String query = " select SalesOrderNumber " + "from   tblPorterageSalesOrder " + "where  SalesOrderNumber like ? " + "order by SalesOrderNumber desc";
        try
        {
            PreparedStatement statement = Params.db.prepareStatement(query);
            // The like pattern matches every number that starts with the prefix; the loop below
            // takes the maximum itself, so it does not depend on the sort order.
            statement.setString(1, orderNumber + "%");
            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next())
            {
                String number = resultSet.getString(1).trim();
                // A number equal to the bare prefix is skipped. A non-numeric suffix makes
                // parseInt throw, which reaches add() and is shown as an error.
                if (number.length() > orderNumber.length())
                    sequence = Math.max(sequence, Integer.parseInt(number.substring(orderNumber.length())));
            }
            resultSet.close();
            statement.close();
        }
        catch (SQLException ex)
        {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        return orderNumber + StringManager.padStringLeft("" + (sequence + 1), 3, '0');
    }

    /**
     * Mode 1 previews and mode 2 prints the stored order.
     */
    private void printReport(int mode) throws Exception
    {
        boolean showPrices = false;

        int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to include product prices?", (mode == 1) ? "Print Preview" : "Print", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        // Only YES includes prices; NO or closing the question prints without them.
        if (option == JOptionPane.YES_OPTION)
            showPrices = true;

        Params.crystalReport.runPorterageSalesOrderReport(porterageSalesOrderID, 0, 0, showPrices, mode, "");
    }

    /**
     * Raises a porterage credit note for the selected items; its number is the order number with
     * CN in front.
     */
    private void creditItems() throws Exception
    {
        Vector<Vector<Object>> itemsToCredit = items.getRowsToCredit();

        // The details object gets this panel as its owner, which is how porterageCreditNoteAdded,
        // porterageCreditNoteSaved and dialogClosed are reached.
        if (porterageCreditNoteDetails == null)
            porterageCreditNoteDetails = new PorterageCreditNoteDetails(this);
        porterageCreditNoteDetails.add(getID(customerIDs, customerNames, (String) customerName.getSelectedItem()),
                                       getID(porterageCustomerIDs, porterageCustomerNames, (String) porterageCustomerName.getSelectedItem()),
                                       "CN" + salesOrderNumber.getText(),
                                       itemsToCredit);
    }

    /**
     * Callbacks of the credit note raised from this order; there is no list to update.
     */
    public Integer porterageCreditNoteAdded(Long porterageCreditNoteID, String creditNoteNumber, String raisedDate, String porterageCustomer, String customer)
    {
        return new Integer(0);
    }

    public void porterageCreditNoteSaved(Integer rowID, Long porterageCreditNoteID, String creditNoteNumber, String raisedDate, String porterageCustomer, String customer)
    {
    }

    /**
     * Returns keyboard focus to this panel once the credit note dialog closes.
     */
    public void dialogClosed()
    {
        requestFocus();
    }

    /**
     * Calls the parent's public no-argument actionSave by reflection.
     */
    public void actionSave() throws Exception
    {
        try
        {
            // Null parameter types and arguments mean a no-argument lookup and call.
            Class parameterTypes[] = null;
            Object arguments[] = null;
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
            // The exception thrown inside the parent's method is unwrapped, so the caller's dialog
            // shows its own message instead of the reflection wrapper.
            throw (Exception) e.getCause();
        }
    }

    /**
     * Same reflective pattern as actionSave, calling the parent's previousRecord; the buttons call
     * it only after the save question is settled.
     */
    private void previousRecord() throws Exception
    {
        try
        {
            Class parameterTypes[] = null;
            Object arguments[] = null;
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
            throw (Exception) e.getCause();
        }
    }

    /**
     * Same reflective pattern as actionSave, calling the parent's nextRecord.
     */
    private void nextRecord() throws Exception
    {
        try
        {
            Class parameterTypes[] = null;
            Object arguments[] = null;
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
            throw (Exception) e.getCause();
        }
    }

    /**
     * Totals reported by the items table.
     */
    public void setTotalPrice(Double amount) 
    {
        totalOrderPrice.setAmount(amount.doubleValue());
    }

    public void setTotalProductDuty(Double amount) 
    {
        totalProductDuty.setAmount(amount.doubleValue());
    }

    public void setTotalDuty(Double amount) 
    {
        totalOrderDuty.setAmount(amount.doubleValue());
    }

    public void setTotalNetOfDuty(Double amount) 
    {
        totalNetOfDuty.setAmount(amount.doubleValue());
    }

    /**
     * Cases arrive as a Float and are shown with the no-currency format set in init.
     */
    public void setTotalNumberOfCases(Float cases) 
    {
        totalNumberOfCases.setAmount(cases.doubleValue());
    }

    public void setTotalOrderWeight(Float weight) 
    {
        totalOrderWeight.setAmount(weight.doubleValue());
    }

    /**
     * The checks run in screen order; the first failure moves focus to its field and throws with a
     * message for the user. An index of 0 is the placeholder and -1 means nothing selected, so
     * both fail.
     */
    public void checkMand() throws Exception
    {
        if (salesOrderNumber.getText().trim().equals(""))
        {
            salesOrderNumber.requestFocus();
            throw new Exception("Enter a sales order number");
        }
        if (porterageCustomerName.getSelectedIndex() <= 0)
        {
            porterageCustomerName.requestFocus();
            throw new Exception("Please select a porterage customer");
        }
        if (customerName.getSelectedIndex() <= 0)
        {
            customerName.requestFocus();
            throw new Exception("Please select a customer");
        }
        if (orderPlacedDate.getSelectedDate() == null)
        {
            orderPlacedDate.requestFocus();
            throw new Exception("Please enter the date the order was placed");
        }
        // A reason is required only while the checkbox is ticked; an unticked order may still
        // store a reason.
        if (freeOfCharge.isSelected() && freeOfChargeReason.getSelectedIndex() <= 0)
        {
            freeOfChargeReason.requestFocus();
            throw new Exception("Please select a free of charge reason");
        }
    }

    /**
     * The lookup lists are loaded before clear() selects their index 0.
     */
    public void init()
    {
        // Formats are applied before any data is loaded, so the first amounts shown already use
        // them.
        salesOrderNumber.setFormatStyle((byte) 0);
        AmountField prices[] = { totalOrderPrice, totalProductDuty, totalOrderDuty, totalNetOfDuty };
        for (int i = 0; i < prices.length; i++)
        {
            prices[i].setAmountFormat(currencyAmountFormat);
        }
        totalNumberOfCases.setAmountFormat(Params.noCurrencyAmountFormat);
        totalOrderWeight.setAmountFormat(Params.noCurrencyAmountFormat);

        items.init();

        try
        {
            // If the permission check itself fails, the error is shown and the button keeps its
            // current state.
            deleteItemButton.setEnabled(Params.deleteRecordsEnabled());
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        // Held true while the lists are rebuilt, so selection events from the combos cannot reach
        // the items. The first loader to fail stops the rest, whose lists keep their previous
        // contents, and clear still runs.
        finding = true;
        try
        {
            getCustomers(true, porterageCustomerIDs, porterageCustomerNames, porterageCustomerName);
            getCustomers(false, customerIDs, customerNames, customerName);
            getList(" select ID, Name from tblWarehouse order by Name", warehouseIDs, warehouseNames, originatingWarehouseName, 300);
            getUsers();
            getList(" select ID, Name from tblCostCentre order by Name", costCentreIDs, costCentreNames, costCentre, 200);
            getList(" select ID, Name from tblFOCReason order by Name", freeOfChargeReasonIDs, freeOfChargeReasonNames, freeOfChargeReason, 200);
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        finding = false;

        clear();
        salesOrderNumber.requestFocus();
    }

    /**
     * Resets the form to an unbound, empty order. finding stays true throughout so deselecting the
     * customers and the checkbox does not reach the items, and the items are cleared separately.
     */
    public void clear()
    {
        finding = true;
        porterageSalesOrderID = 0;
        previous.setEnabled(false);
        next.setEnabled(false);
        salesOrderNumber.setText("");
        AutoCompleteComboBox comboBoxes[] = { porterageCustomerName, customerName, originatingWarehouseName, orderPlacedBy,
                                              requestedBy, authorisedBy, costCentre, freeOfChargeReason };
        for (int i = 0; i < comboBoxes.length; i++)
        {
            // Before init has loaded anything the combos are empty, and selecting index 0 would
            // fail, so they are skipped.
            if (comboBoxes[i].getItemCount() > 0)
                comboBoxes[i].setSelectedIndex(0);
        }
        try { orderPlacedDate.setSelectedDate(null); } catch (Exception e) {}
        customerReference.setText("");
        freeOfCharge.setSelected(false);
        AmountField totals[] = { totalOrderPrice, totalProductDuty, totalOrderDuty, totalNetOfDuty, totalNumberOfCases, totalOrderWeight };
        for (int i = 0; i < totals.length; i++)
        {
            // The string overload blanks the field rather than showing 0.00; any failure is
            // ignored so the remaining fields are still cleared.
            try { totals[i].setAmount(""); } catch (Exception e) {}
        }
        currencyID = 0;
        currencyCode = "";
        currencySymbol = "";
        customerPostcode = "";
        addDutyToOrder = false;

        items.clear();

        foundPorterageSalesOrder = false;
        finding = false;

        salesOrderNumber.requestFocus();
    }

    /**
     * clear() resets the ID, so it is assigned only after clear() has run.
     */
    public void find(long porterageSalesOrderID, boolean enablePrevious, boolean enableNext) throws Exception
    {
        clear();

        this.porterageSalesOrderID = porterageSalesOrderID;
        previous.setEnabled(enablePrevious);
        next.setEnabled(enableNext);

        // The navigation buttons are set before loading, so even when no row matches they keep the
        // caller's flags.
        find();
    }

    /**
     * With no matching row the form stays cleared and the items are not loaded.
     */
    private void find() throws Exception
    {
        finding = true;
        foundPorterageSalesOrder = false;
        int porterageCustomerID = 0;
        int customerID = 0;

        // The select lists the columns in array order, so column 1 is SalesOrderNumber and column
        // 16 TotalNetOfDuty, matching the getters below.
        String query = " select " + columnList() + " from tblPorterageSalesOrder where ID = ?";
        try
        {
            PreparedStatement statement = Params.db.prepareStatement(query);
            statement.setLong(1, porterageSalesOrderID);
            ResultSet resultSet = statement.executeQuery();
            if (resultSet.next())
            {
                salesOrderNumber.setText(trim(resultSet.getString(1)));
                // The two customer IDs are kept aside rather than selected at once; they are used
                // for the combos after the other fields, and again for setCustomer and the items.
                porterageCustomerID = resultSet.getInt(2);
                customerID = resultSet.getInt(3);
                // An ID not in the list gives null from getName, so a deleted warehouse, cost
                // centre or reason shows no selection.
                originatingWarehouseName.setSelectedItem(getName(warehouseIDs, warehouseNames, resultSet.getInt(4)));
                orderPlacedDate.setSelectedDate(resultSet.getDate(5));
                orderPlacedBy.setSelectedItem(getUserName(resultSet.getString(6)));
                customerReference.setText(trim(resultSet.getString(7)));
                requestedBy.setSelectedItem(getUserName(resultSet.getString(8)));
                authorisedBy.setSelectedItem(getUserName(resultSet.getString(9)));
                costCentre.setSelectedItem(getName(costCentreIDs, costCentreNames, resultSet.getInt(10)));
                // Only a stored 'T', after trimming, ticks the box; 'F', null or anything else
                // leaves it clear.
                freeOfCharge.setSelected("T".equals(trim(resultSet.getString(11))));
                freeOfChargeReason.setSelectedItem(getName(freeOfChargeReasonIDs, freeOfChargeReasonNames, resultSet.getInt(12)));
                // getFloat reads a null total as 0.
                totalOrderPrice.setAmount(resultSet.getFloat(13));
                totalProductDuty.setAmount(resultSet.getFloat(14));
                totalOrderDuty.setAmount(resultSet.getFloat(15));
                totalNetOfDuty.setAmount(resultSet.getFloat(16));

                // Both customers are selected while finding is still true, so the listeners
                // neither call setCustomer nor reach the items; that is done explicitly once the
                // row has been read.
                porterageCustomerName.setSelectedItem(getName(porterageCustomerIDs, porterageCustomerNames, porterageCustomerID));
                customerName.setSelectedItem(getName(customerIDs, customerNames, customerID));
                // The caret goes to 0 so the start of the long name-and-address text is what shows
                // in the editors.
                porterageCustomerName.getAutoTextFieldEditor().setCaretPosition(0);
                customerName.getAutoTextFieldEditor().setCaretPosition(0);

                foundPorterageSalesOrder = true;
            }
            resultSet.close();
            statement.close();
        }
        catch (SQLException ex)
        {
            // Reset here because the finally below is not reached on a database error. The items
            // are not loaded and the fields read so far stay on screen.
            finding = false;
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        try
        {
            // The items need both customers before they are loaded.
            if (foundPorterageSalesOrder)
            {
                setCustomer(customerID);
                items.setPorterageCustomer(porterageCustomerID);
                items.find(porterageSalesOrderID);
            }
        }
        finally
        {
            // Runs even when setCustomer or the item load throws, so the listeners work again
            // afterwards.
            finding = false;
        }
        salesOrderNumber.requestFocus();
    }

    /**
     * A new order gets the next number, today's date and the current user as placed by. The
     * SYSTEM login is never preselected.
     */
    public void add()
    {
        // Does not clear the form first, so every other field keeps what is on screen. The number
        // is set first; if numbering fails, the date and the placed-by user are left unset and the
        // error is shown.
        try
        {
            salesOrderNumber.setText(createSalesOrderNumber());
            orderPlacedDate.setSelectedDate(Params.getCurrentDate().getTime());
            // getUserName gives "" for an ID missing from the list, which leaves the placeholder
            // selected.
            if (!Params.userID.equals("SYSTEM"))
                orderPlacedBy.setSelectedItem(getUserName(Params.userID));
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * The header values in the order of the columns array.
     */
    private Vector<Object> getFormValues()
    {
        // Blank text becomes null through trim, an unselected combo gives ID 0, an unselected user
        // gives null, the flag is a Boolean and the amounts are Floats. save reads the customer ID
        // at index 2 and the date at index 4.
        Vector<Object> values = new Vector<Object>();
        values.addElement(trim(salesOrderNumber.getText()));
        values.addElement(new Integer(getID(porterageCustomerIDs, porterageCustomerNames, (String) porterageCustomerName.getSelectedItem())));
        values.addElement(new Integer(getID(customerIDs, customerNames, (String) customerName.getSelectedItem())));
        values.addElement(new Integer(getID(warehouseIDs, warehouseNames, (String) originatingWarehouseName.getSelectedItem())));
        values.addElement(toSQLDate(orderPlacedDate.getSelectedDate()));
        values.addElement(trim(getUserID((String) orderPlacedBy.getSelectedItem())));
        values.addElement(trim(customerReference.getText()));
        values.addElement(trim(getUserID((String) requestedBy.getSelectedItem())));
        values.addElement(trim(getUserID((String) authorisedBy.getSelectedItem())));
        values.addElement(new Integer(getID(costCentreIDs, costCentreNames, (String) costCentre.getSelectedItem())));
        values.addElement(new Boolean(freeOfCharge.isSelected()));
        values.addElement(new Integer(getID(freeOfChargeReasonIDs, freeOfChargeReasonNames, (String) freeOfChargeReason.getSelectedItem())));
        values.addElement(new Float((float) totalOrderPrice.getAmount()));
        values.addElement(new Float((float) totalProductDuty.getAmount()));
        values.addElement(new Float((float) totalOrderDuty.getAmount()));
        values.addElement(new Float((float) totalNetOfDuty.getAmount()));
        return values;
    }

    /**
     * The header, the items and the customer's last transaction date are committed together.
     */
    public long save() throws Exception
    {
        boolean insert = true;

        // Runs before any database work, so an incomplete form throws with nothing written and
        // nothing to roll back.
        checkMand();

        try
        {
            // Insert or update is decided by whether a row with the current ID exists; after clear
            // the ID is 0, which normally matches no row and so inserts.
            PreparedStatement statement = Params.db.prepareStatement("select 0 from tblPorterageSalesOrder where ID = ?");
            statement.setLong(1, porterageSalesOrderID);
            ResultSet resultSet = statement.executeQuery();
            if (resultSet.next())
                insert = false;
            resultSet.close();
            statement.close();

            Vector<Object> values = getFormValues();
            int customerID = ((Integer) values.elementAt(2)).intValue();
            String saveStatement;
            if (insert)
            {
                // On a failed insert the field keeps this generated ID, but the next save finds no
                // such row and generates another.
                porterageSalesOrderID = IDGenerator.getID("tblPorterageSalesOrder", "ID");
                // The ID is the last of 17 parameters, matching the value appended just below.
                saveStatement = " insert into tblPorterageSalesOrder (" + columnList() + ", ID) values (" + parameterList(columns.length + 1) + ")";
            }
            else
            {
                // columnList has no spaces, so replacing each comma gives "SalesOrderNumber =
                // ?,PorterageCustomerID = ?, ... ,TotalNetOfDuty" and the tail adds its own " = ?"
                // and the where clause. The ID is again parameter 17.
                saveStatement = " update tblPorterageSalesOrder set " + columnList().replaceAll(",", " = ?,") + " = ? where  ID = ?";
            }
            // Appended for both statements: the insert's final ID column and the update's where
            // clause each take it last.
            values.addElement(new Long(porterageSalesOrderID));

            statement = Params.db.prepareStatement(saveStatement);
            for (int i = 0; i < values.size(); i++)
                setParameter(statement, i + 1, values.elementAt(i));
            statement.executeUpdate();
            statement.close();

            // The items are written under the same order ID before the commit, so a failure there
            // rolls back the header too.
            items.save(porterageSalesOrderID);

            // A new order more recent than the customer's last transaction date updates it.
            if (insert)
            {
                // Only a new order moves the date, and only forward: a stored date later than the
                // order date is left alone. checkMand has made sure the date at index 4 is not
                // null.
                statement = Params.db.prepareStatement(" update tblCustomer set    LastTransactionDate = ? where  ID = ? and    (LastTransactionDate is null or LastTransactionDate < ?)");
                statement.setDate(1, (java.sql.Date) values.elementAt(4));
                statement.setInt(2, customerID);
                statement.setDate(3, (java.sql.Date) values.elementAt(4));
                statement.executeUpdate();
                statement.close();
            }

            Params.db.commit();
        }
        catch (SQLException ex)
        {
            // A failed rollback is ignored so the original database error is the one reported.
            try { Params.db.rollback(); } catch (SQLException e) {}
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        catch (Exception ex)
        {
            try { Params.db.rollback(); } catch (SQLException e) {}
            throw ex;
        }

        // From now on modified compares the form with the stored row instead of checking for any
        // entered value.
        foundPorterageSalesOrder = true;

        return porterageSalesOrderID;
    }

    /**
     * A stored order is compared with the database; a new one counts as modified once any value
     * has been entered. A database error reports "not modified".
     */
    public boolean modified()
    {
        boolean modifiedFlag = false;
        Vector<Object> values = getFormValues();

        if (foundPorterageSalesOrder)
        {
            // The header row is read back with the same column order and compared value by value;
            // a missing row leaves the header counted as unmodified.
            try
            {
                PreparedStatement statement = Params.db.prepareStatement(" select " + columnList() + " from tblPorterageSalesOrder where ID = ?");
                statement.setLong(1, porterageSalesOrderID);
                ResultSet resultSet = statement.executeQuery();
                if (resultSet.next())
                {
                    for (int i = 0; i < values.size(); i++)
                    {
                        if (!sameValue(resultSet, i + 1, values.elementAt(i)))
                            modifiedFlag = true;
                    }
                }
                resultSet.close();
                statement.close();
            }
            catch (Exception ex)
            {
                // Returning here also skips the items check, so after a database error the
                // navigation moves without asking.
                return false;
            }
        }
        else
        {
            for (int i = 0; i < values.size(); i++)
            {
                Object value = values.elementAt(i);
                // Strings are never blank here, because trim turned blank text into null, so any
                // text entered counts. Example: only ticking free of charge makes the new order
                // modified, while the unticked Boolean and the zero IDs and totals do not.
                if ((value instanceof String) || (value instanceof java.sql.Date) ||
                    ((value instanceof Boolean) && ((Boolean) value).booleanValue()) ||
                    ((value instanceof Number) && ((Number) value).doubleValue() != 0))
                    modifiedFlag = true;
            }
        }

        // Changes in the items count even when the header is unchanged.
        if (items.modified())
            modifiedFlag = true;

        return modifiedFlag;
    }

    /**
     * Joins the columns with bare commas and no spaces; the update in save depends on that exact
     * form.
     */
    private static String columnList()
    {
        String list = "";
        for (int i = 0; i < columns.length; i++)
            list += (i == 0 ? "" : ",") + columns[i];
        return list;
    }

    /**
     * Example: a count of 3 gives "?,?,?".
     */
    private static String parameterList(int count)
    {
        String list = "";
        for (int i = 0; i < count; i++)
            list += (i == 0 ? "?" : ",?");
        return list;
    }

    /**
     * Blank text is stored and compared as null.
     */
    private static String trim(String text)
    {
        if (text == null || text.trim().equals(""))
            return null;
        return text.trim();
    }

    /**
     * Keeps the full time value; sameValue compares dates through toString, which prints only the
     * year, month and day.
     */
    private static java.sql.Date toSQLDate(java.util.Date date)
    {
        if (date == null)
            return null;
        return new java.sql.Date(date.getTime());
    }

    /**
     * Nulls take the column type from the statement; flags are stored as 'T' or 'F'.
     */
    private static void setParameter(PreparedStatement statement, int index, Object value) throws SQLException
    {
        // The SQL type for a null is read from the statement's parameter metadata, so a null ID,
        // date or text goes in with its column's type. Integers, Floats, Longs and dates go
        // through setObject.
        if (value == null)
            statement.setNull(index, statement.getParameterMetaData().getParameterType(index));
        else if (value instanceof Boolean)
            statement.setString(index, ((Boolean) value).booleanValue() ? "T" : "F");
        else
            statement.setObject(index, value);
    }

    /**
     * The kind of form value picks the comparison. Booleans are compared with a stored 'T', Floats
     * as floats, other numbers through getLong so a null ID column reads as 0 and matches the
     * placeholder, and dates by their year-month-day text, where a null column prints "null" and
     * never matches. Text is trimmed and blank read as null.
     */
    private static boolean sameValue(ResultSet resultSet, int index, Object value) throws SQLException
    {
        if (value instanceof Boolean)
            return "T".equals(trim(resultSet.getString(index))) == ((Boolean) value).booleanValue();
        if (value instanceof Float)
            return resultSet.getFloat(index) == ((Float) value).floatValue();
        if (value instanceof Number)
            return resultSet.getLong(index) == ((Number) value).longValue();
        if (value instanceof java.sql.Date)
            return value.toString().equals(String.valueOf(resultSet.getDate(index)));
        String stored = trim(resultSet.getString(index));
        return (value == null) ? stored == null : value.equals(stored);
    }

    /**
     * Overrides the panel's own method, so the listener goes to each input field and to the items
     * table instead of the panel; the buttons and the checkbox get none.
     */
    public void addKeyListener(KeyListener l)
    {
        Component components[] = { salesOrderNumber, porterageCustomerName, customerName, originatingWarehouseName, orderPlacedDate,
                                   orderPlacedBy, customerReference, requestedBy, authorisedBy, costCentre, freeOfChargeReason, items };
        for (int i = 0; i < components.length; i++)
            components[i].addKeyListener(l);
    }
    
    /**
     * Deletes the order with its items in one transaction. As when a single item is deleted, the
     * stored quantities of each item go back into the porterage stock they came from.
     */
    public static void deletePorterageSalesOrder(long porterageSalesOrderID) throws Exception
    {
        try
        {
            // Each item is held as productID, stock ID, cases and bottles, the last two read as
            // ints and widened to long.
            Vector<long[]> orderItems = new Vector<long[]>();
            PreparedStatement statement = Params.db.prepareStatement(" select ProductID," + "        PorterageStockID," + "        CasesOrdered," + "        BottlesOrdered " + "from   tblPorterageSalesOrderItem " + "where  PorterageSalesOrderID = ?");
            statement.setLong(1, porterageSalesOrderID);
            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next())
                orderItems.addElement(new long[] { resultSet.getLong(1), resultSet.getLong(2), resultSet.getInt(3), resultSet.getInt(4) });
            resultSet.close();
            statement.close();

            for (int i = 0; i < orderItems.size(); i++)
            {
                long item[] = orderItems.elementAt(i);
                // The quantities are negated before the call. Example: an item of 5 cases and 2
                // bottles is passed as -5 and -2.
                PorterageSalesOrderItems.updatePorterageStock(item[0], item[1], (int) item[2] * -1, (int) item[3] * -1);
            }

            // Accruals first, then items, then the order header, so the header row goes last.
            String deletes[] = { " delete from tblPorterageSalesOrderItemAccrual where  PorterageSalesOrderID = ?",
                                 " delete from tblPorterageSalesOrderItem where  PorterageSalesOrderID = ?",
                                 " delete from tblPorterageSalesOrder where  ID = ?" };
            for (int i = 0; i < deletes.length; i++)
            {
                statement = Params.db.prepareStatement(deletes[i]);
                statement.setLong(1, porterageSalesOrderID);
                statement.executeUpdate();
                statement.close();
            }

            Params.db.commit();
        }
        catch (SQLException ex)
        {
            // Stock updates made above are rolled back with the deletes, and the database error is
            // rethrown with its SQL state and code.
            try { Params.db.rollback(); } catch (SQLException e) { };

            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        catch (Exception ex)
        {
            // Errors that are not SQL errors, including any thrown by the stock update, also roll
            // back before being rethrown.
            try { Params.db.rollback(); } catch (SQLException e) { };

            throw ex;
        }
    }

    /**
     * Returns the raw field text, untrimmed, as creditItems also uses it.
     */
    public String getSalesOrderNumber() { return salesOrderNumber.getText(); }
    
    /**
     * Returns the order placed date in display format. It is empty when no date is chosen.
     */
    public String getOrderPlacedDate() 
    { 
        // This local field shadows the picker, which is reached through this; a null date gives
        // the empty text.
        LightDateField orderPlacedDate = new LightDateField();
        orderPlacedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        orderPlacedDate.setDate(this.orderPlacedDate.getSelectedDate());

        return orderPlacedDate.getText();
    }
    
    /**
     * Returns the selected display text, name and address together, or "" for the placeholder.
     */
    public String getPorterageCustomer() 
    { 
        return (String) porterageCustomerName.getSelectedItem();
    }
    
    public String getCustomer() 
    { 
        return (String) customerName.getSelectedItem();
    }

    /**
     * Empty until setCustomer has found the customer, and again after clear.
     */
    public String getCustomerPostcode() { return customerPostcode; }

    public String getCustomerReference() { return customerReference.getText(); }

    /**
     * 0 when no customer is loaded or the customer has no order currency.
     */
    public Integer getCurrencyID() { return new Integer(currencyID); }

    public String getCurrencyCode() { return currencyCode; }

    public String getCurrencySymbol() { return currencySymbol; }

    /**
     * Reads the checkbox as it is now, not the stored flag.
     */
    public Boolean getFreeOfCharge() { return new Boolean(freeOfCharge.isSelected()); }

    /**
     * Returns 0 when no originating warehouse is selected.
     */
    public Integer getOriginatingWarehouseID() 
    { 
        return new Integer(getID(warehouseIDs, warehouseNames, (String) originatingWarehouseName.getSelectedItem()));
    }
}
