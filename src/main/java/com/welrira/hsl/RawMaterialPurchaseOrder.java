/*
 * Edits one raw-material purchase order on a Swing panel. It reads the order row by ID into combo
 * boxes, date pickers and amount fields, and writes it back with an insert or an update. A parent
 * object receives save and record-navigation calls by reflection. Two child panels hold the
 * order's incidents and items and are loaded, cleared, compared and saved alongside the header.
 * Supplier, shipping company and warehouse names are cached in parallel ID and name vectors, which
 * init must fill before a selection can map to an ID. Preview, print and email each save first,
 * look up three address IDs and run the shared report call.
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
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.jdesktop.jdic.desktop.Message;

/**
 * Keeps the fields and one stored order row in step. purchaseOrderID names the row,
 * foundPurchaseOrder says whether that row was read or written, and finding suppresses combo-box
 * side effects while find fills the fields. The expected order of calls is init once, then clear,
 * find or add, and then save when the user commits.
 */
class RawMaterialPurchaseOrder extends JPanel {
    /**
     * Report kinds are passed unchanged to the report call. email also uses them to pick whether
     * recipients come from the supplier, shipping company or warehouse row, and which document
     * date it stamps afterwards.
     */
    private static final int reportType_PURCHASE_ORDER = 1;
    private static final int reportType_TRANSPORT_ORDER = 2;
    private static final int reportType_GOODS_IN_ADVICE = 3;
    /**
     * Receives actionSave, previousRecord and nextRecord by reflection, so its class must declare
     * them as public methods with no arguments. Because the type is Object, any class with those
     * methods can host this panel.
     */
    private Object parent;
    private JFrame parentFrame;
    private boolean showNavigation;
    /**
     * ID of the row being edited; clear sets it to 0. save inserts whenever no row has this ID and
     * then stores the newly generated ID here, so later saves of the same screen become updates.
     */
    private long purchaseOrderID;
    private JButton previous = new JButton(Images.upIcon);
    private JButton next = new JButton(Images.downIcon);
    private FormattedTextField purchaseOrderNumber = new FormattedTextField(8);
    /**
     * Starts with an empty list; getSuppliers later replaces it through setDataList, with the
     * blank placeholder as entry 0.
     */
    private AutoCompleteComboBox supplierName = new AutoCompleteComboBox(new Vector<>());
    private AutoCompleteComboBox shippingCompanyName = new AutoCompleteComboBox(new Vector<>());
    private AutoCompleteComboBox warehouseName = new AutoCompleteComboBox(new Vector<>());
    private TextField warehouseReference = new TextField(12);
    private JDatePicker placedWithSupplierDate;
    private JDatePicker collectedByShippingCoDate;
    private JDatePicker expectedDeliveryDate;
    private JDatePicker deliveredToWarehouseDate;
    private JDatePicker landedAtWarehouseDate;
    private AmountField totalItemCost = new AmountField(6);
    private AmountField totalReceivedItemCost = new AmountField(6);
    private AmountField palletCost = new AmountField(6);
    private AmountField transportCost = new AmountField(6);
    private JLabel totalItemCostCcy = new JLabel("");
    private JLabel totalReceivedItemCostCcy = new JLabel("");
    private JLabel palletCostCcy = new JLabel("");
    private JLabel transportCostCcy = new JLabel("");
    private AmountField supplierCurrencyExchangeRate = new AmountField(6);
    private AmountField shippingCoCurrencyExchangeRate = new AmountField(6);
    private JCheckBox anomaly = new JCheckBox(" Anomaly", false);
    private TextArea notes = new TextArea(2, 1);
    private JDatePicker orderDate;
    private JButton previewPurchaseOrder = new JButton(Images.previewIcon);
    private JButton printPurchaseOrder = new JButton(Images.printIcon);
    private JButton emailPurchaseOrder = new JButton(Images.emailIcon);
    private JDatePicker transportDate;
    private JButton previewTransportOrder = new JButton(Images.previewIcon);
    private JButton printTransportOrder = new JButton(Images.printIcon);
    private JButton emailTransportOrder = new JButton(Images.emailIcon);
    private JDatePicker goodsInDate;
    private JButton previewGoodsInAdvice = new JButton(Images.previewIcon);
    private JButton printGoodsInAdvice = new JButton(Images.printIcon);
    private JButton emailGoodsInAdvice = new JButton(Images.emailIcon);
    private OrderIncident incidents;
    private RawMaterialPurchaseOrderItems items;
    /**
     * True while find fills the fields from the database. The combo listeners then skip their
     * database lookups, currency updates and number regeneration, and find runs the currency
     * lookups once itself after the row is read.
     */
    private boolean finding = false;
    /**
     * Set once find has read the row or save has written it, and reset by clear and at the start
     * of find. modified compares the screen against the stored row only when this is true.
     * Otherwise it compares against blanks and zeros, so every entry on a new order counts as a
     * change.
     */
    private boolean foundPurchaseOrder = false;
    private JButton deleteIncidentButton = new JButton(Images.deleteIcon);
    private JButton deleteItemButton = new JButton(Images.deleteIcon);
    private JButton changeRotationButton = new JButton("Change Rotation");
    /**
     * Parallel lists: entry i of the IDs belongs to entry i of the names. After loading, entry 0
     * is always ID 0 with an empty name, which matches the blank first combo entry that checkMand
     * rejects.
     */
    private Vector<Integer> supplierIDs = new Vector<Integer>();
    private Vector<String> supplierNames = new Vector<String>();
    private Vector<Integer> shippingCompanyIDs = new Vector<Integer>();
    private Vector<String> shippingCompanyNames = new Vector<String>();
    private Vector<Integer> warehouseIDs = new Vector<Integer>();
    private Vector<String> warehouseNames = new Vector<String>();
    /**
     * Last combo index each pair of listeners acted on. The action listener and the item listener
     * of one combo both compare against it, so whichever fires first handles a change and the
     * other then sees no difference and does nothing.
     */
    private int currentSupplierIndex = 0;
    private int currentShippingCompanyIndex = 0;
    private int currentWarehouseIndex = 0;
    private int currentContainerTypeIndex = 0;

    /**
     * Creates both child panels before setupPanel, because the layout adds incidents and items
     * directly and would fail on null. Each child receives this panel and the frame.
     */
    RawMaterialPurchaseOrder(Object parent, JFrame parentFrame, boolean showNavigation) {
        this.parent = parent;
        this.parentFrame = parentFrame;
        this.showNavigation = showNavigation;
        incidents = new OrderIncident(this, this.parentFrame, (byte) 2);
        items = new RawMaterialPurchaseOrderItems(this, this.parentFrame);
        setupPanel();
    }

    /**
     * Wires the navigation arrows and the three combo boxes. It then stacks the header rows above
     * the details block from setupDetailsPanel and puts the items block from setupItemsPanel in
     * the centre.
     */
    private void setupPanel() {
        previous.setPreferredSize(new Dimension(22, 22));
        previous.setMaximumSize(new Dimension(22, 22));
        previous.setToolTipText("Previous record");
        previous.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    // The prompt appears only for unsaved changes. Choosing No still moves to
                    // the previous record and discards the edits; Cancel stays.
                    if (modified()) {
                        // Ask to save
                        int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes",
                                JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                        // Yes saves through the parent before moving. If that save throws, the
                        // catch below reports it and previousRecord is never reached, so the
                        // edited record stays on screen.
                        if (option == JOptionPane.YES_OPTION) {
                            // Save
                            actionSave();
                        } else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
                            return;
                        }
                    }
                    // Runs the parent's previousRecord by reflection. Which record counts as
                    // previous is decided there, not in this panel.
                    previousRecord();
                } catch(Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        next.setPreferredSize(new Dimension(22, 22));
        next.setMaximumSize(new Dimension(22, 22));
        next.setToolTipText("Next record");
        next.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    // Same prompt and outcomes as the Previous button; only the final call
                    // differs.
                    if (modified()) {
                        // Ask to save
                        int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes",
                                JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (option == JOptionPane.YES_OPTION) {
                            // Save
                            actionSave();
                        } else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
                            return;
                        }
                    }
                    // As with Previous, every answer except Cancel, a closed prompt or a failing
                    // save moves on.
                    nextRecord();
                } catch(Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        supplierName.setEditable(true);
        supplierName.setBackground(Color.white);
        supplierName.setStrict(true);
        // Fires on any selection change, whether picked from the list or completed by typing.
        // Outside find, setSupplier refreshes the currency labels. The items panel is told the new
        // supplier ID in every case, including while find is running.
        supplierName.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Index 0 is the blank placeholder. Choosing it still counts as a change and
                // passes ID 0 to the items panel, because getSupplierID maps the empty name to the
                // placeholder's ID.
                if (supplierName.getSelectedIndex() != currentSupplierIndex) {
                    currentSupplierIndex = supplierName.getSelectedIndex();
                    if (!finding) {
                        try {
                            setSupplier();
                        } catch(Exception e) {
                            JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                    // Items
                    try {
                        items.setSupplier(getSupplierID((String) supplierName.getSelectedItem()));
                    } catch(Exception e) {
                        JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        // Repeats the action listener's work for SELECTED item events only; the DESELECTED half of
        // each change is ignored. The shared currentSupplierIndex check keeps the pair from doing
        // the work twice for one change.
        supplierName.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ie) {
                if (ie.getStateChange() == ItemEvent.SELECTED) {
                    if (supplierName.getSelectedIndex() != currentSupplierIndex) {
                        currentSupplierIndex = supplierName.getSelectedIndex();
                        if (!finding) {
                            try {
                                setSupplier();
                            } catch(Exception e) {
                                JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                            }
                        }
                        // Items
                        try {
                            items.setSupplier(getSupplierID((String) supplierName.getSelectedItem()));
                        } catch(Exception e) {
                            JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            }
        });
        shippingCompanyName.setEditable(true);
        shippingCompanyName.setBackground(Color.white);
        shippingCompanyName.setStrict(true);
        // Same index guard as the supplier combo. A shipping company change only refreshes the
        // transport currency label and sends nothing to the items panel.
        shippingCompanyName.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                if (shippingCompanyName.getSelectedIndex() != currentShippingCompanyIndex) {
                    currentShippingCompanyIndex = shippingCompanyName.getSelectedIndex();
                    if (!finding) {
                        try {
                            setShippingCompany();
                        } catch(Exception e) {
                            JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            }
        });
        // Item-event twin of the shipping company action listener, guarded by the same index so
        // only one of the two acts.
        shippingCompanyName.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ie) {
                if (ie.getStateChange() == ItemEvent.SELECTED) {
                    if (shippingCompanyName.getSelectedIndex() != currentShippingCompanyIndex) {
                        currentShippingCompanyIndex = shippingCompanyName.getSelectedIndex();
                        if (!finding) {
                            try {
                                setShippingCompany();
                            } catch(Exception e) {
                                JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                            }
                        }
                    }
                }
            }
        });
        warehouseName.setEditable(true);
        warehouseName.setBackground(Color.white);
        warehouseName.setStrict(true);
        // When the chosen warehouse differs from the one stored for purchaseOrderID, a fresh
        // number replaces the one shown. With no stored row the stored ID reads as 0. On a new
        // order, any non-blank warehouse choice therefore regenerates the number. Going back to
        // the stored warehouse leaves whatever number is showing.
        warehouseName.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                if (warehouseName.getSelectedIndex() != currentWarehouseIndex) {
                    currentWarehouseIndex = warehouseName.getSelectedIndex();
                    if (!finding) {
                        try {
                            int id = 0;
                            // Uses the shared Params.db_statement. A JDBC Statement keeps one open
                            // result at a time, so running this during find would close the
                            // ResultSet find is still reading. The finding guard above prevents
                            // that.
                            String query = " select WarehouseID from   tblRawMaterialPO where  ID = " + purchaseOrderID;
                            ResultSet resultSet = Params.db_statement.executeQuery(query);
                            if(resultSet.next()) {
                                id = resultSet.getInt(1);
                            }
                            resultSet.close();
                            // Example: the stored WarehouseID is 5. A selection mapping to 7
                            // generates a new number, while a selection mapping back to 5 changes
                            // nothing.
                            if (id != getWarehouseID((String)warehouseName.getSelectedItem())) {
                                // Changed
                                purchaseOrderNumber.setText(createPurchaseOrderNumber());
                            }
                        } catch(SQLException ex) {
                            JOptionPane.showMessageDialog(parentFrame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
                        } catch(Exception e) {
                            JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                    // Items
                    try {
                        // Runs even while finding, so the items panel always holds the warehouse
                        // ID of the current selection.
                        items.setWarehouse(getWarehouseID((String) warehouseName.getSelectedItem()));
                    } catch(Exception e) {
                        JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        // Item-event twin of the warehouse action listener; the shared currentWarehouseIndex guard
        // stops a second number lookup for the same change.
        warehouseName.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ie) {
                if (ie.getStateChange() == ItemEvent.SELECTED) {
                    if (warehouseName.getSelectedIndex() != currentWarehouseIndex) {
                        currentWarehouseIndex = warehouseName.getSelectedIndex();
                        if (!finding) {
                            try {
                                int id = 0;
                                String query = " select WarehouseID from   tblRawMaterialPO where  ID = " + purchaseOrderID;
                                ResultSet resultSet = Params.db_statement.executeQuery(query);
                                if(resultSet.next()) {
                                    id = resultSet.getInt(1);
                                }
                                resultSet.close();
                                if (id != getWarehouseID((String)warehouseName.getSelectedItem())) {
                                    // Changed
                                    purchaseOrderNumber.setText(createPurchaseOrderNumber());
                                }
                            } catch(SQLException ex) {
                                JOptionPane.showMessageDialog(parentFrame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
                            } catch(Exception e) {
                                JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                            }
                        }
                        // Items
                        try {
                            items.setWarehouse(getWarehouseID((String) warehouseName.getSelectedItem()));
                        } catch(Exception e) {
                            JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            }
        });
        warehouseReference.setBackground(Color.white);
        // Added to the first field row only when showNavigation is set. Otherwise the arrows are
        // still built and wired but never shown.
        JPanel navigationPanel = new JPanel();
        navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        navigationPanel.add(previous);
        navigationPanel.add(next);
        navigationPanel.setBorder(new EmptyBorder(0, 10, 0, 0));

        JPanel row0Panel = new JPanel();
        row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // The blank labels are fixed-width spacers that push the next heading over its field in
        // the row below. Changing a field width means changing the spacer length to keep headings
        // aligned.
        row0Panel.add(new JLabel("Number:"));
        row0Panel.add(new JLabel("                 "));
        row0Panel.add(new JLabel("Supplier:"));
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
        row3Panel.add(anomaly);

        JPanel row4Panel = new JPanel();
        row4Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row4Panel.add(new JLabel("Warehouse:"));
        row4Panel.add(new JLabel("                                                                                      "));
        row4Panel.add(new JLabel("Reference:"));
        row4Panel.setBorder(new EmptyBorder(0, 5, 0, 5));
        JPanel row5Panel = new JPanel();
        row5Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        row5Panel.add(warehouseName);
        row5Panel.add(new JLabel("     "));
        row5Panel.add(warehouseReference);
        
        // Vertical struts leave 2 pixels between a heading row and its fields and 5 between field
        // groups.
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
        detailsPanel.add(titlePanel, "North");

        JPanel notesPanel = new JPanel();
        notesPanel.setLayout(new BorderLayout(0, 0));
        notesPanel.add(new JScrollPane(notes), "Center");
        notesPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.add(detailsPanel, "North");
        topPanel.add(setupDetailsPanel(), "Center");
        // The details block sits at the top at its preferred height. The items block takes the
        // remaining centre space, so only the items list grows when the panel is resized.
        setLayout(new BorderLayout(0, 10));
        add(topPanel, "North");
        add(setupItemsPanel(), "Center");
        setBorder(new EmptyBorder(5, 5, 5, 5));
    }

    /**
     * Builds the left block of dates and costs, the three document panels, and a right block of
     * exchange rates, notes and incidents. It returns them inside one etched panel.
     */
    private JPanel setupDetailsPanel() {

        // Before the picker commits typed text, any month or year missing from its date model is
        // taken from Params.getCurrentDate. Typing only a day therefore gives that day in the
        // current month and year. Failures while filling are swallowed so the commit still runs.
        // Every editable picker in this class repeats this override.
        placedWithSupplierDate = new JDatePicker() {
            public void commitEdit() {
                // If it hasn't a month set the current month
                if (!dateModel.isSet(Calendar.MONTH)) {
                    try {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    } catch(Exception e) {
                    }
                }
                // If it hasn't a year set the current year
                if (!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    } catch(Exception e) {
                    }
                }
                // Called last, so the commit sees the month and year filled in above.
                super.commitEdit();
            }
        };
        placedWithSupplierDate.setPreferredSize(new Dimension(110, 20));
        placedWithSupplierDate.setEditable(true);

        // Same month and year filling as placedWithSupplierDate.
        collectedByShippingCoDate = new JDatePicker() {
            public void commitEdit() {
                // If it hasn't a month set the current month
                if (!dateModel.isSet(Calendar.MONTH)) {
                    try {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    } catch(Exception e) {
                    }
                }
                // If it hasn't a year set the current year
                if (!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    } catch(Exception e) {
                    }
                }
                super.commitEdit();
            }
        };
        collectedByShippingCoDate.setPreferredSize(new Dimension(110, 20));
        collectedByShippingCoDate.setEditable(true);

        // Same month and year filling as the other date pickers.
        expectedDeliveryDate = new JDatePicker() {
            public void commitEdit() {
                // If it hasn't a month set the current month
                if (!dateModel.isSet(Calendar.MONTH)) {
                    try {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    } catch(Exception e) {
                    }
                }
                // If it hasn't a year set the current year
                if (!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    } catch(Exception e) {
                    }
                }
                super.commitEdit();
            }
        };
        expectedDeliveryDate.setPreferredSize(new Dimension(110, 20));
        expectedDeliveryDate.setEditable(true);

        // Same month and year filling as the other date pickers.
        deliveredToWarehouseDate = new JDatePicker() {
            public void commitEdit() {
                // If it hasn't a month set the current month
                if (!dateModel.isSet(Calendar.MONTH)) {
                    try {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    } catch(Exception e) {
                    }
                }
                // If it hasn't a year set the current year
                if (!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    } catch(Exception e) {
                    }
                }
                super.commitEdit();
            }
        };
        deliveredToWarehouseDate.setPreferredSize(new Dimension(110, 20));
        deliveredToWarehouseDate.setEditable(true);

        // Same month and year filling; this picker's date is also passed to items.save during
        // save.
        landedAtWarehouseDate = new JDatePicker() {
            public void commitEdit() {
                // If it hasn't a month set the current month
                if (!dateModel.isSet(Calendar.MONTH)) {
                    try {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    } catch(Exception e) {
                    }
                }
                // If it hasn't a year set the current year
                if (!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    } catch(Exception e) {
                    }
                }
                super.commitEdit();
            }
        };
        landedAtWarehouseDate.setPreferredSize(new Dimension(110, 20));
        landedAtWarehouseDate.setEditable(true);

        // Read-only. Its value comes from setTotalAmount, or from the stored order in find;
        // totalReceivedItemCost below works the same way through setTotalReceivedAmount.
        totalItemCost.setEditable(false);
        totalItemCost.setBackground(Params.noEditColour);

        totalReceivedItemCost.setEditable(false);
        totalReceivedItemCost.setBackground(Params.noEditColour);

        notes.setWrapStyleWord(true);
        notes.setLineWrap(true);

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
        // Each amount field is paired with a currency label to its right. setSupplier fills the
        // item, received and pallet labels with the supplier's currency, and setShippingCompany
        // fills the transport label.
        JPanel totalItemCostPanel = new JPanel();
        totalItemCostPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        totalItemCostPanel.add(totalItemCost);
        totalItemCostPanel.add(totalItemCostCcy);
        JPanel totalReceivedItemCostPanel = new JPanel();
        totalReceivedItemCostPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        totalReceivedItemCostPanel.add(totalReceivedItemCost);
        totalReceivedItemCostPanel.add(totalReceivedItemCostCcy);
        JPanel palletCostPanel = new JPanel();
        palletCostPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        palletCostPanel.add(palletCost);
        palletCostPanel.add(palletCostCcy);
        JPanel transportCostPanel = new JPanel();
        transportCostPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        transportCostPanel.add(transportCost);
        transportCostPanel.add(transportCostCcy);

        JPanel labelsPanel1 = new JPanel();
        // The label grid has a larger vertical gap than the field grid beside it, 7 against 3
        // pixels. Both grids need the same row count, five here and four for the costs, so each
        // label stays level with its field.
        labelsPanel1.setLayout(new GridLayout(5, 0, 0, 7));
        labelsPanel1.add(new JLabel("Placed date: "));
        labelsPanel1.add(new JLabel("Collected date: "));
        labelsPanel1.add(new JLabel("Expected delivery date: "));
        labelsPanel1.add(new JLabel("Delivered date: "));
        labelsPanel1.add(new JLabel("Landed date: "));

        JPanel fieldsPanel1 = new JPanel();
        fieldsPanel1.setLayout(new GridLayout(5, 0, 0, 3));
        fieldsPanel1.add(placedWithSupplierDatePanel);
        fieldsPanel1.add(collectedByShippingCoDatePanel);
        fieldsPanel1.add(expectedDeliveryDatePanel);
        fieldsPanel1.add(deliveredToWarehouseDatePanel);
        fieldsPanel1.add(landedAtWarehouseDatePanel);

        JPanel labelsPanel2 = new JPanel();
        labelsPanel2.setLayout(new GridLayout(4, 0, 0, 7));
        labelsPanel2.add(new JLabel("Total item cost: "));
        labelsPanel2.add(new JLabel("Total received cost: "));
        // This heading labels the palletCost field, the third row of the cost grid.
        labelsPanel2.add(new JLabel("Additional cost: "));
        labelsPanel2.add(new JLabel("Transport cost: "));
        labelsPanel2.setBorder(new EmptyBorder(0, 0, 0, 20));

        JPanel fieldsPanel2 = new JPanel();
        fieldsPanel2.setLayout(new GridLayout(4, 0, 0, 3));
        fieldsPanel2.add(totalItemCostPanel);
        fieldsPanel2.add(totalReceivedItemCostPanel);
        fieldsPanel2.add(palletCostPanel);
        fieldsPanel2.add(transportCostPanel);

        JPanel purchaseOrderDetailsPanel1 = new JPanel();
        purchaseOrderDetailsPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        purchaseOrderDetailsPanel1.add(labelsPanel1);
        purchaseOrderDetailsPanel1.add(fieldsPanel1);

        JPanel purchaseOrderDetailsPanel2 = new JPanel();
        purchaseOrderDetailsPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        purchaseOrderDetailsPanel2.add(labelsPanel2);
        purchaseOrderDetailsPanel2.add(fieldsPanel2);

        JPanel purchaseOrderDetailsPanel = new JPanel();
        purchaseOrderDetailsPanel.setLayout(new BorderLayout(0, 10));
        purchaseOrderDetailsPanel.add(purchaseOrderDetailsPanel1, "North");
        purchaseOrderDetailsPanel.add(purchaseOrderDetailsPanel2, "Center");

        TitledBorder notesBorder = new TitledBorder(" Notes ");
        notesBorder.setTitleColor(Params.titleColour);
        notesBorder.setTitleFont(Params.titleFont);

        JPanel notesPanel = new JPanel();
        notesPanel.setLayout(new BorderLayout(0, 0));
        notesPanel.add(new JScrollPane(notes), "Center");
        notesPanel.setBorder(new CompoundBorder(notesBorder, new EmptyBorder(5, 5, 5, 5)));

        // Exchange rates sit above the notes. The incidents panel below takes the remaining height
        // of the right-hand side.
        JPanel rightTopPanel = new JPanel();
        rightTopPanel.setLayout(new BorderLayout(0, 0));
        rightTopPanel.add(setupExchangeRatesPanel(), "North");
        rightTopPanel.add(notesPanel, "South");

        JPanel rightPanel = new JPanel();
        rightPanel.setLayout(new BorderLayout(0, 0));
        rightPanel.add(rightTopPanel, "North");
        rightPanel.add(setupIncidentsPanel(), "Center");

        JPanel orderPanel = new JPanel();
        // The three document panels share the grid equally, one row each, with 10 pixels between
        // them.
        orderPanel.setLayout(new GridLayout(3, 0, 0, 10));
        orderPanel.add(purchaseOrderPanel());
        orderPanel.add(transportOrderPanel());
        orderPanel.add(goodsInAdvicePanel());
        orderPanel.setBorder(new EmptyBorder(0, 15, 0, 15));

        JPanel leftPanel = new JPanel();
        leftPanel.setLayout(new BorderLayout(0, 0));
        leftPanel.add(purchaseOrderDetailsPanel, "West");
        leftPanel.add(orderPanel, "East");

        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new BorderLayout(10, 0));
        detailsPanel.add(leftPanel, "West");
        detailsPanel.add(rightPanel, "Center");
        detailsPanel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(5, 5, 5, 5)));
        return detailsPanel;
    }

    /**
     * Builds the order date picker and its preview, print and email buttons. Each button saves
     * through the parent first, and a save that throws stops the report and shows the error
     * instead.
     */
    private JPanel purchaseOrderPanel() {
        orderDate = new JDatePicker() {
            public void commitEdit() {
                // If it hasn't a month set the current month
                if (!dateModel.isSet(Calendar.MONTH)) {
                    try {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    } catch(Exception e) {
                    }
                }
                // If it hasn't a year set the current year
                if (!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    } catch(Exception e) {
                    }
                }
                super.commitEdit();
            }
        };
        orderDate.setPreferredSize(new Dimension(110, 20));
        orderDate.setEditable(true);

        previewPurchaseOrder.setPreferredSize(new Dimension(21, 21));
        previewPurchaseOrder.setToolTipText("Preview the purchase order");
        previewPurchaseOrder.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    // The report receives only IDs and a report kind, so saving first makes it
                    // read the stored row rather than unsaved screen values.
                    actionSave();
                    preview(reportType_PURCHASE_ORDER);
                } catch(Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        printPurchaseOrder.setPreferredSize(new Dimension(21, 21));
        printPurchaseOrder.setToolTipText("Print the purchase order");
        printPurchaseOrder.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    actionSave();
                    print(reportType_PURCHASE_ORDER);
                } catch(Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        emailPurchaseOrder.setPreferredSize(new Dimension(21, 21));
        emailPurchaseOrder.setToolTipText("Email the purchase order to the supplier");
        // Recipients come from the supplier row, because email selects them by the report kind
        // passed here.
        emailPurchaseOrder.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    actionSave();
                    email(reportType_PURCHASE_ORDER);
                } catch(Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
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
     * Same layout and save-then-report buttons as the purchase order panel. The report kind is
     * transport order, and email recipients come from the shipping company row.
     */
    private JPanel transportOrderPanel() {
        transportDate = new JDatePicker() {
            public void commitEdit() {
                // If it hasn't a month set the current month
                if (!dateModel.isSet(Calendar.MONTH)) {
                    try {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    } catch(Exception e) {
                    }
                }
                // If it hasn't a year set the current year
                if (!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    } catch(Exception e) {
                    }
                }
                super.commitEdit();
            }
        };
        transportDate.setPreferredSize(new Dimension(110, 20));
        transportDate.setEditable(true);

        previewTransportOrder.setPreferredSize(new Dimension(21, 21));
        previewTransportOrder.setToolTipText("Preview the transport order");
        previewTransportOrder.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    actionSave();
                    preview(reportType_TRANSPORT_ORDER);
                } catch(Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        printTransportOrder.setPreferredSize(new Dimension(21, 21));
        printTransportOrder.setToolTipText("Print the transport order");
        printTransportOrder.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    actionSave();
                    print(reportType_TRANSPORT_ORDER);
                } catch(Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        emailTransportOrder.setPreferredSize(new Dimension(21, 21));
        emailTransportOrder.setToolTipText("Email the transport order to the shipping company");
        emailTransportOrder.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    actionSave();
                    email(reportType_TRANSPORT_ORDER);
                } catch(Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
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
     * Same pattern for the goods-in advice. Email recipients come from the warehouse row, and
     * sending stamps goodsInDate.
     */
    private JPanel goodsInAdvicePanel() {
        goodsInDate = new JDatePicker() {
            public void commitEdit() {
                // If it hasn't a month set the current month
                if (!dateModel.isSet(Calendar.MONTH)) {
                    try {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    } catch(Exception e) {
                    }
                }
                // If it hasn't a year set the current year
                if (!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    } catch(Exception e) {
                    }
                }
                super.commitEdit();
            }
        };
        goodsInDate.setPreferredSize(new Dimension(110, 20));
        goodsInDate.setEditable(true);

        previewGoodsInAdvice.setPreferredSize(new Dimension(21, 21));
        previewGoodsInAdvice.setToolTipText("Preview the goods in advice");
        previewGoodsInAdvice.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    actionSave();
                    preview(reportType_GOODS_IN_ADVICE);
                } catch(Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        printGoodsInAdvice.setPreferredSize(new Dimension(21, 21));
        printGoodsInAdvice.setToolTipText("Print the goods in advice");
        printGoodsInAdvice.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    actionSave();
                    print(reportType_GOODS_IN_ADVICE);
                } catch(Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        emailGoodsInAdvice.setPreferredSize(new Dimension(21, 21));
        emailGoodsInAdvice.setToolTipText("Email the goods in advice to the warehouse");
        emailGoodsInAdvice.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    actionSave();
                    email(reportType_GOODS_IN_ADVICE);
                } catch(Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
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
     * Two editable rates, supplier and transport. find and save read and write them as plain
     * amounts, and modified compares them without rounding.
     */
    private JPanel setupExchangeRatesPanel() {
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
     * Add saves first and then passes the current purchaseOrderID, so the new incident hangs off a
     * stored order. Delete acts at once without saving. Errors from both go to Params.frame, not
     * parentFrame.
     */
    private JPanel setupIncidentsPanel() {
        JButton addButton = new JButton(Images.addIcon);
        addButton.setMaximumSize(new Dimension(22, 22));
        addButton.setPreferredSize(new Dimension(22, 22));
        addButton.setToolTipText("Add record");
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    actionSave();
                    incidents.add(purchaseOrderID);
                } catch(Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        deleteIncidentButton.setMaximumSize(new Dimension(22, 22));
        deleteIncidentButton.setPreferredSize(new Dimension(22, 22));
        deleteIncidentButton.setToolTipText("Delete record");
        deleteIncidentButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    incidents.delete();
                } catch(Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        buttonPanel.add(addButton);
        buttonPanel.add(deleteIncidentButton);

        JPanel incidentsPanel = new JPanel();
        incidentsPanel.setLayout(new BorderLayout());
        incidentsPanel.add(buttonPanel, "North");
        incidentsPanel.add(incidents, "Center");

        TitledBorder orderIncidentsBorder = new TitledBorder(" Order Incidents ");
        orderIncidentsBorder.setTitleColor(Params.titleColour);
        orderIncidentsBorder.setTitleFont(Params.titleFont);
        incidentsPanel.setBorder(new CompoundBorder(orderIncidentsBorder, new EmptyBorder(0, 5, 5, 5)));
        return incidentsPanel;
    }

    /**
     * Add does not save first and shows no error dialog. Delete reports failures. Change Rotation
     * saves and then asks the items panel to renumber; it starts disabled until
     * setChangeRotationButtonEnabled turns it on.
     */
    private JPanel setupItemsPanel() {
        JButton addItemButton = new JButton(Images.addIcon);
        addItemButton.setMaximumSize(new Dimension(22, 22));
        addItemButton.setPreferredSize(new Dimension(22, 22));
        addItemButton.setToolTipText("Add record");
        addItemButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                items.add();
            }
        });
        deleteItemButton.setMaximumSize(new Dimension(22, 22));
        deleteItemButton.setPreferredSize(new Dimension(22, 22));
        deleteItemButton.setToolTipText("Delete record");
        deleteItemButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    items.delete();
                } catch(Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        changeRotationButton.setMaximumSize(new Dimension(100, 22));
        changeRotationButton.setPreferredSize(new Dimension(100, 22));
        changeRotationButton.setToolTipText("Change the rotation number");
        changeRotationButton.setFont(changeRotationButton.getFont().deriveFont(11.0f));
        changeRotationButton.setEnabled(false);
        changeRotationButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    actionSave();
                    items.changeRotationNumber();
                } catch(Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        buttonPanel.add(addItemButton);
        buttonPanel.add(deleteItemButton);
        // Very wide spacer that pushes the Change Rotation button towards the right edge.
        buttonPanel.add(new JLabel("                                                                                                                                                                                      "));
        buttonPanel.add(changeRotationButton);

        JPanel itemsPanel = new JPanel();
        itemsPanel.setLayout(new BorderLayout(0, 5));
        itemsPanel.add(buttonPanel, "North");
        itemsPanel.add(items, "Center");

        itemsPanel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(5, 5, 5, 5)));

        return itemsPanel;
    }

    /**
     * Linear search of supplierIDs. An ID missing from the cached list returns null, for example a
     * supplier whose SupplierType differs from the one getSuppliers loads. find then passes that
     * null to setSelectedItem.
     */
    private String getSupplierName(int supplierID) {
        String supplierName = null;
        int i = supplierIDs.indexOf(new Integer(supplierID));
        if (i >= 0) {
            supplierName = supplierNames.elementAt(i);
        }
        return supplierName;
    }

    /**
     * An unknown or null name returns 0, the placeholder's ID. With duplicate names the first
     * match wins. If two suppliers are both named A with IDs 7 and 3, both map to whichever row
     * the name-ordered query returned first.
     */
    private int getSupplierID(String supplierName) {
        Integer supplierID = new Integer(0);
        int i = supplierNames.indexOf(supplierName);
        if (i >= 0) {
            supplierID = supplierIDs.elementAt(i);
        }
        return supplierID;
    }

    /**
     * Reloads the cache from scratch, placeholder first, then the matching rows with trimmed
     * names. A database error is rethrown with its SQL state and error code. In that case the
     * vectors keep what was read so far, and the combo's data list is not replaced.
     */
    private void getSuppliers() throws Exception {
        supplierIDs.removeAllElements();
        supplierNames.removeAllElements();
        supplierIDs.addElement(new Integer(0));
        supplierNames.addElement("");
        // Only rows whose SupplierType is 4 are loaded. Ordering by Name makes the combo list
        // alphabetical, and the placeholder stays at the top because it is added first.
        String query = " select ID,\t Name from\t tblSupplier where  SupplierType = 4 order by Name";

        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                int supplierID = resultSet.getInt(1);
                String supplierName = resultSet.getString(2);
                if (supplierName != null) {
                    supplierName = supplierName.trim();
                }
                supplierIDs.addElement(new Integer(supplierID));
                supplierNames.addElement(supplierName);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        supplierName.setDataList(supplierNames);
        supplierName.setPreferredSize(new Dimension(500, 20));
    }

    /**
     * Same reverse lookup as getSupplierName, over the shipping company cache.
     */
    private String getShippingCompanyName(int shippingCompanyID) {
        String shippingCompanyName = null;
        int i = shippingCompanyIDs.indexOf(new Integer(shippingCompanyID));
        if (i >= 0) {
            shippingCompanyName = shippingCompanyNames.elementAt(i);
        }
        return shippingCompanyName;
    }

    /**
     * Same name-to-ID rule as getSupplierID: an unknown name gives 0, and a duplicate name gives
     * its first match.
     */
    private int getShippingCompanyID(String shippingCompanyName) {
        Integer shippingCompanyID = new Integer(0);
        int i = shippingCompanyNames.indexOf(shippingCompanyName);
        if (i >= 0) {
            shippingCompanyID = shippingCompanyIDs.elementAt(i);
        }
        return shippingCompanyID;
    }

    /**
     * Same reload pattern as getSuppliers, with no type filter and a 300-pixel combo.
     */
    private void getShippingCompanies() throws Exception {
        shippingCompanyIDs.removeAllElements();
        shippingCompanyNames.removeAllElements();
        shippingCompanyIDs.addElement(new Integer(0));
        shippingCompanyNames.addElement("");
        String query = " select ID,\t Name from\t tblShippingCompany order by Name";

        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                int shippingCompanyID = resultSet.getInt(1);
                String shippingCompanyName = resultSet.getString(2);
                if (shippingCompanyName != null) {
                    shippingCompanyName = shippingCompanyName.trim();
                }
                shippingCompanyIDs.addElement(new Integer(shippingCompanyID));
                shippingCompanyNames.addElement(shippingCompanyName);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        shippingCompanyName.setDataList(shippingCompanyNames);
        shippingCompanyName.setPreferredSize(new Dimension(300, 20));
    }

    /**
     * Same reverse lookup, over the warehouse cache.
     */
    private String getWarehouseName(int warehouseID) {
        String warehouseName = null;
        int i = warehouseIDs.indexOf(new Integer(warehouseID));
        if (i >= 0) {
            warehouseName = warehouseNames.elementAt(i);
        }
        return warehouseName;
    }

    /**
     * An unknown name gives 0. The warehouse listeners rely on this when they compare the stored
     * WarehouseID with the selection.
     */
    private int getWarehouseID(String warehouseName) {
        Integer warehouseID = new Integer(0);
        int i = warehouseNames.indexOf(warehouseName);
        if (i >= 0) {
            warehouseID = warehouseIDs.elementAt(i);
        }
        return warehouseID;
    }

    /**
     * Same reload pattern as getShippingCompanies, for warehouses.
     */
    private void getWarehouses() throws Exception {
        warehouseIDs.removeAllElements();
        warehouseNames.removeAllElements();
        warehouseIDs.addElement(new Integer(0));
        warehouseNames.addElement("");
        String query = " select ID,\t Name from\t tblWarehouse order by Name";

        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                int warehouseID = resultSet.getInt(1);
                String warehouseName = resultSet.getString(2);
                if (warehouseName != null) {
                    warehouseName = warehouseName.trim();
                }
                warehouseIDs.addElement(new Integer(warehouseID));
                warehouseNames.addElement(warehouseName);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        warehouseName.setDataList(warehouseNames);
        warehouseName.setPreferredSize(new Dimension(300, 20));
    }

    /**
     * The three supplier-currency labels are blanked first, so a supplier with no row, such as the
     * placeholder's ID 0, leaves them empty. The left join still returns a row for a supplier
     * without a currency, and its null code also blanks them. Example: code "EUR " becomes the
     * label text "  EUR".
     */
    private void setSupplier() throws Exception {
        totalItemCostCcy.setText("");
        totalReceivedItemCostCcy.setText("");
        palletCostCcy.setText("");

        String query = " select tblCurrency.Code from\t tblSupplier left join tblCurrency on     tblCurrency.ID = tblSupplier.CurrencyID where\t tblSupplier.ID = " + getSupplierID((String) supplierName.getSelectedItem());
        try {
            // Runs on db_statement2 so it can be called while a ResultSet from db_statement is
            // open.
            ResultSet resultSet2 = Params.db_statement2.executeQuery(query);
            if (resultSet2.next()) {
                String supplierCurrencyCode = resultSet2.getString(1);
                if (supplierCurrencyCode != null) {
                    supplierCurrencyCode = supplierCurrencyCode.trim();
                    totalItemCostCcy.setText("  " + supplierCurrencyCode);
                    totalReceivedItemCostCcy.setText("  " + supplierCurrencyCode);
                    palletCostCcy.setText("  " + supplierCurrencyCode);
                } else {
                    totalItemCostCcy.setText("");
                    totalReceivedItemCostCcy.setText("");
                    palletCostCcy.setText("");
                }
            }
            resultSet2.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
    }

    /**
     * Same lookup as setSupplier, for the shipping company's currency, which is shown only beside
     * the transport cost.
     */
    private void setShippingCompany() throws Exception {
        transportCostCcy.setText("");

        String query = " select tblCurrency.Code from\t tblShippingCompany left join tblCurrency on     tblCurrency.ID = tblShippingCompany.CurrencyID where\t tblShippingCompany.ID = " + getShippingCompanyID((String) shippingCompanyName.getSelectedItem());
        try {
            ResultSet resultSet2 = Params.db_statement2.executeQuery(query);
            if (resultSet2.next()) {
                String shippingCompanyCurrencyCode = resultSet2.getString(1);
                if (shippingCompanyCurrencyCode != null) {
                    shippingCompanyCurrencyCode = shippingCompanyCurrencyCode.trim();
                    transportCostCcy.setText("  " + shippingCompanyCurrencyCode);
                } else {
                    transportCostCcy.setText("");
                }
            }
            resultSet2.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
    }

    /**
     * Returns early unless all three combos hold a real entry at index 1 or above. It then looks
     * up the cost for that exact supplier, shipping company and warehouse triple. transportCost is
     * overwritten only when such a row exists; otherwise the field keeps its value.
     */
    private void getTransportCost() throws Exception {
        if (supplierName.getSelectedIndex() < 1) return;
        if (shippingCompanyName.getSelectedIndex() < 1) return;
        if (warehouseName.getSelectedIndex() < 1) return;

        String query = " select ShippingCost from   tblShippingCompanyCost where  ShippingCompanyID = " + getShippingCompanyID((String)shippingCompanyName.getSelectedItem()) + " and    SupplierID = " + getSupplierID((String)supplierName.getSelectedItem()) + " and    WarehouseID = " + getWarehouseID((String)warehouseName.getSelectedItem());
        try {
            ResultSet resultSet = Params.db_statement2.executeQuery(query);
            if (resultSet.next()) {
                float shippingCost = resultSet.getFloat(1);
                transportCost.setAmount(shippingCost);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
    }

    /**
     * Resolves the supplier, shipping company and warehouse addresses whose type is named in
     * tblParameters row 1, then runs the report. Any lookup with no match leaves that address ID
     * at 0, and the report still runs.
     */
    private void print(int reportType) throws Exception {
        long supplierAddressID = 0;
        long shippingCompanyAddressID = 0;
        long warehouseAddressID = 0;

        // Get supplier purchase order address
        String query = " select AddressID from   tblSupplierAddress where  SupplierID = " + getSupplierID((String)supplierName.getSelectedItem()) + " and    AddressTypeID = (select SupplierPurchaseOrderAddressTypeID from tblParameters where ID = 1)";
        try {
            // If several addresses match, the first row returned is used.
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next()) {
                supplierAddressID = resultSet.getLong(1);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        // Get shipping company purchase order address
        query = " select AddressID from   tblShippingCompanyAddress where  ShippingCompanyID = " + getShippingCompanyID((String)shippingCompanyName.getSelectedItem()) + " and    AddressTypeID = (select ShippingCoPurchaseOrderAddressTypeID from tblParameters where ID = 1)";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next()) {
                shippingCompanyAddressID = resultSet.getLong(1);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        // Get warehouse purchase order address
        query = " select AddressID from   tblWarehouseAddress where  WarehouseID = " + getWarehouseID((String)warehouseName.getSelectedItem()) + " and    AddressTypeID = (select WarehousePurchaseOrderAddressTypeID from tblParameters where ID = 1)";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next()) {
                warehouseAddressID = resultSet.getLong(1);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        // Same call as preview and email. It differs only in the 2 passed here and the empty path
        // string.
        Params.crystalReport.runRawMaterialPurchaseOrderReport(purchaseOrderID, supplierAddressID, shippingCompanyAddressID, warehouseAddressID, reportType, 2,
                "");
    }

    /**
     * Same three address lookups as print; the report call differs only in passing 1.
     */
    private void preview(int reportType) throws Exception {
        long supplierAddressID = 0;
        long shippingCompanyAddressID = 0;
        long warehouseAddressID = 0;

        // Get supplier purchase order address
        String query = " select AddressID from   tblSupplierAddress where  SupplierID = " + getSupplierID((String)supplierName.getSelectedItem()) + " and    AddressTypeID = (select SupplierPurchaseOrderAddressTypeID from tblParameters where ID = 1)";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next()) {
                supplierAddressID = resultSet.getLong(1);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        // Get shipping company purchase order address
        query = " select AddressID from   tblShippingCompanyAddress where  ShippingCompanyID = " + getShippingCompanyID((String)shippingCompanyName.getSelectedItem()) + " and    AddressTypeID = (select ShippingCoPurchaseOrderAddressTypeID from tblParameters where ID = 1)";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next()) {
                shippingCompanyAddressID = resultSet.getLong(1);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        // Get warehouse purchase order address
        query = " select AddressID from   tblWarehouseAddress where  WarehouseID = " + getWarehouseID((String)warehouseName.getSelectedItem()) + " and    AddressTypeID = (select WarehousePurchaseOrderAddressTypeID from tblParameters where ID = 1)";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next()) {
                warehouseAddressID = resultSet.getLong(1);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        // An empty path is passed, as in print; only email supplies a file path.
        Params.crystalReport.runRawMaterialPurchaseOrderReport(purchaseOrderID, supplierAddressID, shippingCompanyAddressID, warehouseAddressID, reportType, 1,
                "");
    }

    /**
     * Looks up the three addresses, then reads the To, CC and directory columns from the row
     * chosen by report kind. It produces the report into a temporary file, sends it by the first
     * mail route that is available, and stamps the matching document date with today.
     */
    private void email(int reportType) throws Exception {
        long supplierAddressID = 0;
        long shippingCompanyAddressID = 0;
        long warehouseAddressID = 0;

        // Get supplier purchase order address
        String query = " select AddressID from   tblSupplierAddress where  SupplierID = " + getSupplierID((String)supplierName.getSelectedItem()) + " and    AddressTypeID = (select SupplierPurchaseOrderAddressTypeID from tblParameters where ID = 1)";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next()) {
                supplierAddressID = resultSet.getLong(1);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        // Get shipping company purchase order address
        query = " select AddressID from   tblShippingCompanyAddress where  ShippingCompanyID = " + getShippingCompanyID((String)shippingCompanyName.getSelectedItem()) + " and    AddressTypeID = (select ShippingCoPurchaseOrderAddressTypeID from tblParameters where ID = 1)";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next()) {
                shippingCompanyAddressID = resultSet.getLong(1);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        // Get warehouse purchase order address
        query = " select AddressID from   tblWarehouseAddress where  WarehouseID = " + getWarehouseID((String)warehouseName.getSelectedItem()) + " and    AddressTypeID = (select WarehousePurchaseOrderAddressTypeID from tblParameters where ID = 1)";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next()) {
                warehouseAddressID = resultSet.getLong(1);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        String emailPurchaseOrderTo = "";
        String emailPurchaseOrderCC = "";
        String emailPurchaseOrderDirectory = "";
        // A kind other than the three constants leaves every recipient field empty. A null column
        // becomes an empty string so the trims and comparisons below never see null.
        if (reportType == reportType_PURCHASE_ORDER) {
            query = " select EmailPurchaseOrderTo,        EmailPurchaseOrderCC,        EmailedPurchaseOrderDirectory from   tblSupplier where  ID = " + getSupplierID((String)supplierName.getSelectedItem());
            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                if (resultSet.next()) {
                    emailPurchaseOrderTo = resultSet.getString(1);
                    emailPurchaseOrderCC = resultSet.getString(2);
                    emailPurchaseOrderDirectory = resultSet.getString(3);
                    if (emailPurchaseOrderTo != null) {
                        emailPurchaseOrderTo = emailPurchaseOrderTo.trim();
                    } else {
                        emailPurchaseOrderTo = "";
                    }
                    if (emailPurchaseOrderCC != null) {
                        emailPurchaseOrderCC = emailPurchaseOrderCC.trim();
                    } else {
                        emailPurchaseOrderCC = "";
                    }
                    if (emailPurchaseOrderDirectory != null) {
                        emailPurchaseOrderDirectory = emailPurchaseOrderDirectory.trim();
                    } else {
                        emailPurchaseOrderDirectory = "";
                    }
                }
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
        } else if (reportType == reportType_TRANSPORT_ORDER) {
            query = " select EmailPurchaseOrderTo,        EmailPurchaseOrderCC,        EmailedPurchaseOrderDirectory from   tblShippingCompany where  ID = " + getShippingCompanyID((String)shippingCompanyName.getSelectedItem());
            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                if (resultSet.next()) {
                    emailPurchaseOrderTo = resultSet.getString(1);
                    emailPurchaseOrderCC = resultSet.getString(2);
                    emailPurchaseOrderDirectory = resultSet.getString(3);
                    if (emailPurchaseOrderTo != null) {
                        emailPurchaseOrderTo = emailPurchaseOrderTo.trim();
                    } else {
                        emailPurchaseOrderTo = "";
                    }
                    if (emailPurchaseOrderCC != null) {
                        emailPurchaseOrderCC = emailPurchaseOrderCC.trim();
                    } else {
                        emailPurchaseOrderCC = "";
                    }
                    if (emailPurchaseOrderDirectory != null) {
                        emailPurchaseOrderDirectory = emailPurchaseOrderDirectory.trim();
                    } else {
                        emailPurchaseOrderDirectory = "";
                    }
                }
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
        } else if (reportType == reportType_GOODS_IN_ADVICE) {
            query = " select EmailPurchaseOrderTo,        EmailPurchaseOrderCC,        EmailedPurchaseOrderDirectory from   tblWarehouse where  ID = " + getWarehouseID((String)warehouseName.getSelectedItem());
            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                if (resultSet.next()) {
                    emailPurchaseOrderTo = resultSet.getString(1);
                    emailPurchaseOrderCC = resultSet.getString(2);
                    emailPurchaseOrderDirectory = resultSet.getString(3);
                    if (emailPurchaseOrderTo != null) {
                        emailPurchaseOrderTo = emailPurchaseOrderTo.trim();
                    } else {
                        emailPurchaseOrderTo = "";
                    }
                    if (emailPurchaseOrderCC != null) {
                        emailPurchaseOrderCC = emailPurchaseOrderCC.trim();
                    } else {
                        emailPurchaseOrderCC = "";
                    }
                    if (emailPurchaseOrderDirectory != null) {
                        emailPurchaseOrderDirectory = emailPurchaseOrderDirectory.trim();
                    } else {
                        emailPurchaseOrderDirectory = "";
                    }
                }
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
        }
        // For order number N, the file is "PO" + N + ".pdf" in the directory named by
        // java.io.tmpdir. Emailing the same order again reuses that name. Each file is recorded in
        // Params.tempFiles.
        String filename = "PO" + purchaseOrderNumber.getText() + ".pdf";
        File exportFile = new File(System.getProperty("java.io.tmpdir"), filename);
        Params.tempFiles.addElement(exportFile);
        // Passes 4 and the temporary file path; that same path is attached to the message below.
        Params.crystalReport.runRawMaterialPurchaseOrderReport(purchaseOrderID, supplierAddressID, shippingCompanyAddressID, warehouseAddressID, reportType, 4,
                exportFile.getPath());

        Outlook outlookApplication = null;
        String emailPurchaseOrderFromName = "";
        String emailPurchaseOrderFromList = "";
        String emailPurchaseOrderToList = "";
        String emailPurchaseOrderCCList = "";
        String emailPurchaseOrderSubject = "Purchase Order " + purchaseOrderNumber.getText();
        String emailPurchaseOrderMessage = "";
        int importanceType = 0;

        // Empty To or CC values leave the lists as empty strings.
        if (emailPurchaseOrderTo != null && !emailPurchaseOrderTo.equals("")) {
            emailPurchaseOrderToList = emailPurchaseOrderTo;
        }
        if (emailPurchaseOrderCC != null && !emailPurchaseOrderCC.equals("")) {
            emailPurchaseOrderCCList = emailPurchaseOrderCC;
        }
        // Use Outlook when it is available
        boolean useOutlook = true;
        // Constructing Outlook and reading the current user's name decides the route. Any
        // exception prints its stack trace and switches to the desktop or JDIC route.
        try {
            outlookApplication = new Outlook();
            emailPurchaseOrderFromName = outlookApplication.getCurrentUser().getName();
            emailPurchaseOrderFromList = outlookApplication.getCurrentUser().getName();
            outlookApplication.dispose();
        } catch (Exception ex) {
            ex.printStackTrace();
            useOutlook = false;
        }
        if (useOutlook) {
            // The Outlook route receives To, CC, subject, an empty body and the attachment path.
            SendEmail.sendOutlookMsg(emailPurchaseOrderToList, emailPurchaseOrderCCList, null, emailPurchaseOrderSubject, emailPurchaseOrderMessage, exportFile.getPath(), importanceType, null, true);
        } else {
            // Used only when the platform supports java.awt.Desktop and Params.useDesktopEmail is
            // set. Only the To list, subject and body go into the mailto URI.
            if (Desktop.isDesktopSupported() && Params.useDesktopEmail) {
                emailPurchaseOrderSubject = URLEncoder.encode(emailPurchaseOrderSubject, "UTF-8");
                emailPurchaseOrderMessage = URLEncoder.encode(emailPurchaseOrderMessage, "UTF-8");
                // URLEncoder writes spaces as '+', which mailto does not read as a space, so each
                // '+' becomes %20. "Purchase Order X" turns into "Purchase+Order+X" and then
                // "Purchase%20Order%20X". A literal plus was already encoded as %2B, so it is not
                // affected.
                emailPurchaseOrderSubject = StringManager.replaceChar(emailPurchaseOrderSubject, '+', "%20");
                emailPurchaseOrderMessage = StringManager.replaceChar(emailPurchaseOrderMessage, '+', "%20");
                URI mailURI = new URI("mailto:" + emailPurchaseOrderToList + "?SUBJECT=" + emailPurchaseOrderSubject + "&BODY=" + emailPurchaseOrderMessage);
                Desktop.getDesktop().mail(mailURI);
            }
            else {
                // The To list is split on commas and semicolons, so "a;b,c" gives three addresses.
                // The message carries those addresses, subject, body and the exported file, and no
                // CC.
                Vector toAddr = new Vector();
                StringTokenizer t = new StringTokenizer(emailPurchaseOrderToList, ",;");
                while (t.hasMoreTokens()) {
                    String emailPurchaseOrderAddr = t.nextToken();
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
        }

        // The stamp happens after the save that preceded the email. modified therefore reports a
        // change until the order is saved again.
        if (reportType == reportType_PURCHASE_ORDER) {
            // Update the date raised
            orderDate.setSelectedDate(Params.getCurrentDate().getTime());
        }
        if (reportType == reportType_TRANSPORT_ORDER) {
            // Update the date raised
            transportDate.setSelectedDate(Params.getCurrentDate().getTime());
        }
        if (reportType == reportType_GOODS_IN_ADVICE) {
            // Update the date raised
            goodsInDate.setSelectedDate(Params.getCurrentDate().getTime());
        }
    }

    /**
     * Builds "RM", two digits of the financial year, the two-digit calendar month, and a
     * three-digit sequence one above the highest already stored under that prefix.
     */
    private String createPurchaseOrderNumber() throws Exception {
        String purchaseOrderNumber = "";

        // Get financial year start month
        int month = 0;
        // Reads the start month from tblParameters row 1. A missing row leaves 0, so the year is
        // never decremented below.
        String query = " select FinancialYearStartMonth from\t tblParameters where\t ID = 1";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next()) {
                month = resultSet.getInt(1);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        // Get the year
        Calendar currentMonth = Params.getCurrentDate();
        currentMonth.set(Calendar.DAY_OF_MONTH, 1);
        int year = currentMonth.get(Calendar.YEAR);
        // The financial year is the calendar year, less one when today's Calendar.MONTH, which
        // counts from 0, is below the stored start month. With a start month of 3, a
        // Calendar.MONTH of 1 belongs to the year before.
        if (currentMonth.get(Calendar.MONTH) < month) year--;
        // Get the month
        Calendar yearStart = Calendar.getInstance();
        yearStart.set(Calendar.DAY_OF_MONTH, 1);
        yearStart.set(Calendar.MONTH, month);
        yearStart.set(Calendar.YEAR, year);
        int mon = 1;
        while (yearStart.before(currentMonth)) {
            yearStart.add(Calendar.MONTH, 1);
            mon++;
        }
        // Generate the order number
        String yr = ("" + year).substring(2);
        // mon is today's month counted from 1 and padded to two digits, so a Calendar.MONTH of 4
        // gives "05". substring(2) above keeps the last two digits of a four-digit year.
        mon = currentMonth.get(Calendar.MONTH) + 1;
        String orderNumber = "RM" + yr + StringManager.padStringLeft("" + mon, 2, '0');
        // Get the last order number and add 1
        int sequence = 0;
        // Numbers sort as text, so every row is checked for the highest sequence.
        query = " select PurchaseOrderNumber from\t tblRawMaterialPO where\t PurchaseOrderNumber like '" + orderNumber + "%' order by PurchaseOrderNumber desc";
        // The LIKE prefix also matches numbers with extra text after the sequence. A suffix that
        // is not an integer makes parseInt throw NumberFormatException, which the SQLException
        // catch does not handle.
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                String num = resultSet.getString(1);
                // A row equal to the prefix alone has no suffix and is skipped. Example: stored
                // numbers P001, P012 and P7 leave sequence at 12, so the result is P013.
                if (num.length() > orderNumber.length()) {
                    sequence = Math.max(sequence, Integer.parseInt(num.substring(orderNumber.length())));
                }
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        // No matching rows leaves sequence 0 and gives the suffix 001.
        purchaseOrderNumber = orderNumber + StringManager.padStringLeft("" + (sequence + 1), 3, '0');
        return purchaseOrderNumber;
    }

    /**
     * getMethod finds only public methods, inherited ones included. Null parameter types and null
     * arguments mean a call with no arguments. The parent's own exception is unwrapped from
     * InvocationTargetException, so callers show its message rather than the reflection wrapper's.
     * A parent without the method raises NoSuchMethodException.
     */
    public void actionSave() throws Exception {
        // Delegate to the parent through reflection
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
            actionSaveMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e) {
        	throw e;
        }
        catch (IllegalAccessException e) {
        	throw e;
        }
        catch (InvocationTargetException e) {
            throw (Exception)(e.getCause());
        }
    }

    /**
     * Same reflective call pattern as actionSave, for the parent's previousRecord.
     */
    private void previousRecord() throws Exception {
        // Delegate to the parent through reflection
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
            previousRecordMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e) {
        	throw e;
        }
        catch (IllegalAccessException e) {
        	throw e;
        }
        catch (InvocationTargetException e) {
            throw (Exception)(e.getCause());
        }
    }

    /**
     * Same reflective call pattern as actionSave, for the parent's nextRecord.
     */
    private void nextRecord() throws Exception {
        // Delegate to the parent through reflection
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
            nextRecordMethod.invoke(parent, arguments);
        }
        catch (NoSuchMethodException e) {
        	throw e;
        }
        catch (IllegalAccessException e) {
        	throw e;
        }
        catch (InvocationTargetException e) {
            throw (Exception)(e.getCause());
        }
    }

    /**
     * Takes a boxed Float and unboxes it, so a null amount throws NullPointerException.
     */
    public void setTotalAmount(Float amount) {
        totalItemCost.setAmount(amount.floatValue());
    }

    public void setTotalReceivedAmount(Float amount) {
        totalReceivedItemCost.setAmount(amount.floatValue());
    }

    /**
     * The Boolean is unboxed on the call, so null throws NullPointerException.
     */
    public void setChangeRotationButtonEnabled(Boolean enabled) {
        changeRotationButton.setEnabled(enabled);
    }

    /**
     * Checks in screen order and stops at the first failure. That field takes the focus and the
     * message is thrown for the caller to show. Index 0 on a combo is the blank placeholder. The
     * item count check moves no focus, and the transport cost check only requires text, so 0
     * passes.
     */
    public void checkMand() throws Exception {
        if (purchaseOrderNumber.getText().equals("")) {
            purchaseOrderNumber.requestFocus();
            throw new Exception("Please enter a purchase order number");
        }
        if (supplierName.getSelectedIndex() == 0) {
            supplierName.requestFocus();
            throw new Exception("Please select a supplier");
        }
        if (shippingCompanyName.getSelectedIndex() == 0) {
            shippingCompanyName.requestFocus();
            throw new Exception("Please select a shipping company");
        }
        if (warehouseName.getSelectedIndex() == 0) {
            warehouseName.requestFocus();
            throw new Exception("Please select a warehouse");
        }
        if (placedWithSupplierDate.getText().equals("")) {
            placedWithSupplierDate.requestFocus();
            throw new Exception("Please enter the date the order was placed with the supplier");
        }
        if (items.getNumberOfItems() == 0) {
            throw new Exception("Please enter one or more purchase order items");
        }
        if (transportCost.getText().equals("")) {
            transportCost.requestFocus();
            throw new Exception("Please enter the transport cost");
        }
    }

    /**
     * Applies the amount and exchange-rate formats, initialises both child panels, enables the
     * delete buttons from Params.deleteRecordsEnabled, and loads the three caches. A failure in
     * either try block is shown, and the rest still runs.
     */
    public void init() {
        purchaseOrderNumber.setFormatStyle((byte) 0);
        totalItemCost.setAmountFormat(Params.amountFormat);
        totalReceivedItemCost.setAmountFormat(Params.amountFormat);
        palletCost.setAmountFormat(Params.amountFormat);
        transportCost.setAmountFormat(Params.amountFormat);
        supplierCurrencyExchangeRate.setAmountFormat(Params.exchangeRateFormat);
        shippingCoCurrencyExchangeRate.setAmountFormat(Params.exchangeRateFormat);

        incidents.init();
        items.init();

        // Set the delete buttons
        try {
            boolean deleteEnabled = Params.deleteRecordsEnabled();
            deleteIncidentButton.setEnabled(deleteEnabled);
            deleteItemButton.setEnabled(deleteEnabled);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        // Get suppliers, shipping companies and warehouses
        try {
            getSuppliers();
            getShippingCompanies();
            getWarehouses();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        // Runs after the caches are loaded, so clear's setSelectedIndex(0) lands on the blank
        // placeholder entry.
        clear();
        purchaseOrderNumber.requestFocus();
    }

    /**
     * The combo resets fire their listeners with finding false. setSupplier and setShippingCompany
     * therefore run with ID 0, and the items panel hears ID 0. The currency labels are blanked
     * again below regardless.
     */
    public void clear() {
        purchaseOrderID = 0;
        previous.setEnabled(false);
        next.setEnabled(false);
        purchaseOrderNumber.setText("");
        supplierName.setSelectedIndex(0);
        shippingCompanyName.setSelectedIndex(0);
        warehouseName.setSelectedIndex(0);
        anomaly.setSelected(false);
        warehouseReference.setText("");
        // Each reset has its own try block, so one failing field does not stop the rest from
        // clearing.
        try {
            placedWithSupplierDate.setSelectedDate(null);
        } catch(Exception e) {
        }
        try {
            collectedByShippingCoDate.setSelectedDate(null);
        } catch(Exception e) {
        }
        try {
            expectedDeliveryDate.setSelectedDate(null);
        } catch(Exception e) {
        }
        try {
            deliveredToWarehouseDate.setSelectedDate(null);
        } catch(Exception e) {
        }
        try {
            landedAtWarehouseDate.setSelectedDate(null);
        } catch(Exception e) {
        }
        try {
            totalItemCost.setAmount("");
        } catch(Exception e) {
        }
        totalItemCostCcy.setText("");
        try {
            totalReceivedItemCost.setAmount("");
        } catch(Exception e) {
        }
        totalReceivedItemCostCcy.setText("");
        try {
            palletCost.setAmount("");
        } catch(Exception e) {
        }
        palletCostCcy.setText("");
        try {
            transportCost.setAmount("");
        } catch(Exception e) {
        }
        transportCostCcy.setText("");
        try {
            orderDate.setSelectedDate(null);
        } catch(Exception e) {
        }
        try {
            transportDate.setSelectedDate(null);
        } catch(Exception e) {
        }
        try {
            goodsInDate.setSelectedDate(null);
        } catch(Exception e) {
        }
        notes.setText("");


        incidents.clear();
        items.clear();
        // With the flag false, modified compares later entries against blanks and zeros instead of
        // a stored row.
        foundPurchaseOrder = false;
        purchaseOrderNumber.requestFocus();
    }

    /**
     * Clears first, so a missing row leaves a blank screen rather than the previous record. The
     * caller decides which arrows are enabled.
     */
    public void find(long purchaseOrderID, boolean enablePrevious, boolean enableNext) throws Exception {
        clear();
        this.purchaseOrderID = purchaseOrderID;
        previous.setEnabled(enablePrevious);
        next.setEnabled(enableNext);
        find();
    }

    /**
     * Reads one row by purchaseOrderID into the fields, maps its stored IDs back to names through
     * the caches, and then loads the child panels and currency labels.
     */
    public void find() throws Exception {
        finding = true;
        foundPurchaseOrder = false;
        String query = " select tblRawMaterialPO.PurchaseOrderNumber,        tblRawMaterialPO.SupplierID,        tblRawMaterialPO.ShippingCompanyID,        tblRawMaterialPO.WarehouseID,\t tblRawMaterialPO.Anomaly,        tblRawMaterialPO.WarehouseReference,        tblRawMaterialPO.PlacedWithSupplierDate,        tblRawMaterialPO.CollectedByShippingCoDate,        tblRawMaterialPO.ExpectedDeliveryDate,        tblRawMaterialPO.DeliveredToWarehouseDate,        tblRawMaterialPO.LandedAtWarehouseDate,        tblRawMaterialPO.SupplierTotalItemCost,        tblRawMaterialPO.SupplierTotalReceivedItemCost,        tblRawMaterialPO.SupplierPalletCost,        tblRawMaterialPO.TransportCost,        tblRawMaterialPO.SupplierCurrencyExchangeRate,        tblRawMaterialPO.ShippingCoCurrencyExchangeRate,        tblRawMaterialPO.OrderDate,        tblRawMaterialPO.TransportDate,        tblRawMaterialPO.GoodsInDate,\t tblRawMaterialPO.Notes from\t tblRawMaterialPO where\t tblRawMaterialPO.ID = " + purchaseOrderID;
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            // With no row, the fields stay as they were, foundPurchaseOrder stays false, and
            // neither child panel is loaded.
            if (resultSet.next()) {
                purchaseOrderNumber.setText(resultSet.getString(1));
                int supplierID = resultSet.getInt(2);
                int shippingCompanyID = resultSet.getInt(3);
                int warehouseID = resultSet.getInt(4);
                String anomaly = resultSet.getString(5);
                warehouseReference.setText(resultSet.getString(6));
                // A NULL date column gives null and clears the picker. getDouble returns 0 for
                // NULL, so a missing cost shows as 0.
                placedWithSupplierDate.setSelectedDate(resultSet.getDate(7));
                collectedByShippingCoDate.setSelectedDate(resultSet.getDate(8));
                expectedDeliveryDate.setSelectedDate(resultSet.getDate(9));
                deliveredToWarehouseDate.setSelectedDate(resultSet.getDate(10));
                landedAtWarehouseDate.setSelectedDate(resultSet.getDate(11));
                totalItemCost.setAmount(resultSet.getDouble(12));
                totalReceivedItemCost.setAmount(resultSet.getDouble(13));
                palletCost.setAmount(resultSet.getDouble(14));
                transportCost.setAmount(resultSet.getDouble(15));
                supplierCurrencyExchangeRate.setAmount(resultSet.getDouble(16));
                shippingCoCurrencyExchangeRate.setAmount(resultSet.getDouble(17));
                orderDate.setSelectedDate(resultSet.getDate(18));
                transportDate.setSelectedDate(resultSet.getDate(19));
                goodsInDate.setSelectedDate(resultSet.getDate(20));
                notes.setText(resultSet.getString(21));

                // Trims only after setting; an empty field is left as it is.
                if (!purchaseOrderNumber.getText().equals("")) purchaseOrderNumber.setText(purchaseOrderNumber.getText().trim());
                if (!warehouseReference.getText().equals("")) warehouseReference.setText(warehouseReference.getText().trim());
                if (!notes.getText().equals("")) notes.setText(notes.getText().trim());

                // Setting the selections fires the combo listeners. With finding true they skip
                // lookups, but the supplier and warehouse changes still reach the items panel. An
                // ID outside the caches maps to null.
                supplierName.setSelectedItem(getSupplierName(supplierID));
                shippingCompanyName.setSelectedItem(getShippingCompanyName(shippingCompanyID));
                warehouseName.setSelectedItem(getWarehouseName(warehouseID));

                // Only the stored value "T" ticks the box; anything else, null included, leaves it
                // clear.
                if (anomaly != null && anomaly.equals("T")) {
                    this.anomaly.setSelected(true);
                } else {
                    this.anomaly.setSelected(false);
                }

                // Moves each caret to the start so the beginning of long names and notes is
                // visible.
                supplierName.getAutoTextFieldEditor().setCaretPosition(0);
                shippingCompanyName.getAutoTextFieldEditor().setCaretPosition(0);
                warehouseName.getAutoTextFieldEditor().setCaretPosition(0);
                notes.setCaretPosition(0);

                foundPurchaseOrder = true;
            }

            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        // The child panels and currency labels are loaded here because the listeners skipped the
        // lookups while finding was set.
        if (foundPurchaseOrder) {
            try {// Get incidents and items
                incidents.find(purchaseOrderID);
                items.find(purchaseOrderID);
                setSupplier();
                setShippingCompany();
            } catch (Exception ex) {
                throw ex;
            }
        }

        finding = false;
        purchaseOrderNumber.requestFocus();
    }

    /**
     * Fills a new order number and today's placed date without clearing other fields. Failures are
     * shown in a dialog rather than thrown.
     */
    public void add() {
        try {
            purchaseOrderNumber.setText(createPurchaseOrderNumber());
            placedWithSupplierDate.setSelectedDate(Params.getCurrentDate().getTime());
        } catch(Exception ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Validates, decides between insert and update, builds one SQL statement from the screen,
     * saves the items, and commits or rolls back as a unit. It returns the order ID, which is new
     * after an insert.
     */
    public long save() throws Exception {
        boolean insert = true;
        // Check the mandatory fields
        try {
            checkMand();
        }
        catch(Exception me) {
            throw me;
        }
        // Check which statement to run
        String select = "select 0 from tblRawMaterialPO where ID = " + purchaseOrderID;
        // An update is chosen only when a row with this ID already exists.
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(select);
            if (resultSet.next()) {
                insert = false;
            }
            resultSet.close();
        }
        catch(SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        // Common fields
        String purchaseOrderNumber = null;
        // Text values are quoted after passing through SQLStringFormat. An empty field leaves the
        // Java variable null, which concatenates as the word null. An empty warehouse reference
        // therefore stores SQL NULL. Anomaly is always 'T' or 'F'.
        String anomaly = "'F'";
        String warehouseReference = null;
        String notes = null;
        if (!this.purchaseOrderNumber.getText().equals("")) purchaseOrderNumber = "'" + StringManager.SQLStringFormat(this.purchaseOrderNumber.getText()) + "'";
        if (!this.warehouseReference.getText().equals("")) warehouseReference = "'" + StringManager.SQLStringFormat(this.warehouseReference.getText()) + "'";
        if (!this.notes.getText().equals("")) notes = "'" + StringManager.SQLStringFormat(this.notes.getText()) + "'";
        if (this.anomaly.isSelected()) anomaly = "'T'";
        // Each LightDateField converts a picker date into a database literal through getDBDate,
        // using the shared date format settings.
        LightDateField placedWithSupplierDate = new LightDateField();
        placedWithSupplierDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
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
        String saveStatement = "";
        if (insert) {
            try {
                // The generated ID is stored in the field before the insert runs. If the insert
                // then fails, the field keeps that ID. The next save finds no row for it and takes
                // another fresh ID.
                purchaseOrderID = IDGenerator.getID("tblRawMaterialPO", "ID");
            }
            catch(Exception ex) {
                throw ex;
            }
            saveStatement = " insert into tblRawMaterialPO\t(ID,\t PurchaseOrderNumber,    SupplierID,    ShippingCompanyID,    WarehouseID,    Anomaly,    WarehouseReference,    PlacedWithSupplierDate,    CollectedByShippingCoDate,    ExpectedDeliveryDate,    DeliveredToWarehouseDate,    LandedAtWarehouseDate,\t SupplierTotalItemCost,\t SupplierTotalReceivedItemCost,\t SupplierPalletCost,\t TransportCost,\t SupplierCurrencyExchangeRate,\t ShippingCoCurrencyExchangeRate,    OrderDate,    TransportDate,    GoodsInDate,\t Notes) values (" + purchaseOrderID + "," + purchaseOrderNumber + "," + getSupplierID((String)supplierName.getSelectedItem()) + "," + getShippingCompanyID((String)shippingCompanyName.getSelectedItem()) + "," + getWarehouseID((String)warehouseName.getSelectedItem()) + "," + anomaly + "," + warehouseReference + "," + placedWithSupplierDate.getDBDate() + "," + collectedByShippingCoDate.getDBDate() + "," + expectedDeliveryDate.getDBDate() + "," + deliveredToWarehouseDate.getDBDate() + "," + landedAtWarehouseDate.getDBDate() + "," + totalItemCost.getAmount() + "," + totalReceivedItemCost.getAmount() + "," + palletCost.getAmount() + "," + transportCost.getAmount() + "," + supplierCurrencyExchangeRate.getAmount() + "," + shippingCoCurrencyExchangeRate.getAmount() + "," + orderDate.getDBDate() + "," + transportDate.getDBDate() + "," + goodsInDate.getDBDate() + "," + notes + ")";
        }
        else {
            saveStatement = " update tblRawMaterialPO set    PurchaseOrderNumber = " + purchaseOrderNumber + ",        SupplierID = " + getSupplierID((String)supplierName.getSelectedItem()) + ",        ShippingCompanyID = " + getShippingCompanyID((String)shippingCompanyName.getSelectedItem()) + ",        WarehouseID = " + getWarehouseID((String)warehouseName.getSelectedItem()) + ",        Anomaly = " + anomaly + ",        WarehouseReference = " + warehouseReference + ",        PlacedWithSupplierDate = " + placedWithSupplierDate.getDBDate() + ",        CollectedByShippingCoDate = " + collectedByShippingCoDate.getDBDate() + ",        ExpectedDeliveryDate = " + expectedDeliveryDate.getDBDate() + ",        DeliveredToWarehouseDate = " + deliveredToWarehouseDate.getDBDate() + ",        LandedAtWarehouseDate = " + landedAtWarehouseDate.getDBDate() + ",\t     SupplierTotalItemCost = " + totalItemCost.getAmount() + ",\t     SupplierTotalReceivedItemCost = " + totalReceivedItemCost.getAmount() + ",\t     SupplierPalletCost = " + palletCost.getAmount() + ",\t     TransportCost = " + transportCost.getAmount() + ",\t     SupplierCurrencyExchangeRate = " + supplierCurrencyExchangeRate.getAmount() + ",\t     ShippingCoCurrencyExchangeRate = " + shippingCoCurrencyExchangeRate.getAmount() + ",        OrderDate = " + orderDate.getDBDate() + ",        TransportDate = " + transportDate.getDBDate() + ",        GoodsInDate = " + goodsInDate.getDBDate() + ",\t     Notes = " + notes + " where  ID = " + purchaseOrderID;
        }
        // Header first, then the items with the landed date, then a single commit. Any exception
        // attempts a rollback before rethrowing, and an SQLException is rewritten with its SQL
        // state and error code.
        try {
            Params.db_statement.executeUpdate(saveStatement);
            items.save(purchaseOrderID,landedAtWarehouseDate);
            Params.db.commit();
        }
        catch(SQLException ex) {
            try {
                Params.db.rollback();
            }
            catch (SQLException exx) {
            }
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        catch(Exception ex) {
            try {
                Params.db.rollback();
            }
            catch (SQLException exx) {
            }
            throw ex;
        }
        // From now on modified compares against the row just written.
        foundPurchaseOrder = true;
        return purchaseOrderID;
    }

    /**
     * Reads the stored row when foundPurchaseOrder is set, otherwise uses blanks and zeros, and
     * compares each field with the screen. Either child panel reporting a change also counts.
     */
    public boolean modified() {
        boolean modifiedFlag = false;
        String purchaseOrderNumber = "";
        int supplierID = 0;
        int shippingCompanyID = 0;
        int warehouseID = 0;
        boolean anomaly = false;
        String warehouseReference = "";
        LightDateField placedWithSupplierDate = new LightDateField();
        LightDateField collectedByShippingCoDate = new LightDateField();
        LightDateField expectedDeliveryDate = new LightDateField();
        LightDateField deliveredToWarehouseDate = new LightDateField();
        LightDateField landedAtWarehouseDate = new LightDateField();
        float totalItemCost = 0.0f;
        float totalReceivedItemCost = 0.0f;
        float palletCost = 0.0f;
        float transportCost = 0.0f;
        float supplierCurrencyExchangeRate = 0.0f;
        float shippingCoCurrencyExchangeRate = 0.0f;
        LightDateField orderDate = new LightDateField();
        LightDateField transportDate = new LightDateField();
        LightDateField goodsInDate = new LightDateField();
        String notes = "";

        // The same formats as save, so stored and screen dates compare as identical text when they
        // hold the same date.
        placedWithSupplierDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        collectedByShippingCoDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        expectedDeliveryDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        deliveredToWarehouseDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        landedAtWarehouseDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        orderDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        transportDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        goodsInDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

        // Dates currently entered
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

        // Without a found row, the defaults stay blank and zero. A new order then counts as
        // unchanged only while every field is empty.
        if (foundPurchaseOrder) {
            String query = " select PurchaseOrderNumber,        SupplierID,        ShippingCompanyID,        WarehouseID,\t     Anomaly,        WarehouseReference,        PlacedWithSupplierDate,        CollectedByShippingCoDate,        ExpectedDeliveryDate,        DeliveredToWarehouseDate,        LandedAtWarehouseDate,        SupplierTotalItemCost,        SupplierTotalReceivedItemCost,        SupplierPalletCost,        TransportCost,        SupplierCurrencyExchangeRate,        ShippingCoCurrencyExchangeRate,        OrderDate,        TransportDate,        GoodsInDate,\t     Notes from   tblRawMaterialPO where  ID = " + purchaseOrderID;
            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                if (resultSet.next()) {
                    purchaseOrderNumber = resultSet.getString(1);
                    supplierID = resultSet.getInt(2);
                    shippingCompanyID = resultSet.getInt(3);
                    warehouseID = resultSet.getInt(4);
                    String anomalyStr = resultSet.getString(5);
                    warehouseReference = resultSet.getString(6);
                    placedWithSupplierDate.setDate(resultSet.getDate(7));
                    collectedByShippingCoDate.setDate(resultSet.getDate(8));
                    expectedDeliveryDate.setDate(resultSet.getDate(9));
                    deliveredToWarehouseDate.setDate(resultSet.getDate(10));
                    landedAtWarehouseDate.setDate(resultSet.getDate(11));
                    totalItemCost = resultSet.getFloat(12);
                    totalReceivedItemCost = resultSet.getFloat(13);
                    palletCost = resultSet.getFloat(14);
                    transportCost = resultSet.getFloat(15);
                    supplierCurrencyExchangeRate = resultSet.getFloat(16);
                    shippingCoCurrencyExchangeRate = resultSet.getFloat(17);
                    orderDate.setDate(resultSet.getDate(18));
                    transportDate.setDate(resultSet.getDate(19));
                    goodsInDate.setDate(resultSet.getDate(20));
                    notes = resultSet.getString(21);
                    if (purchaseOrderNumber != null) {
                        purchaseOrderNumber = purchaseOrderNumber.trim();
                    } else {
                        purchaseOrderNumber = "";
                    }
                    if (warehouseReference != null) {
                        warehouseReference = warehouseReference.trim();
                    } else {
                        warehouseReference = "";
                    }
                    if (notes != null) {
                        notes = notes.trim();
                    } else {
                        notes = "";
                    }
                    if (anomalyStr != null && anomalyStr.equals("T")) anomaly = true;
                }
                resultSet.close();
            } catch (Exception ex) {
                // A failed read returns false, so navigation moves on without asking to save.
                return false;
            }
        }
        // Number and notes are trimmed on both sides. The warehouse reference is compared against
        // the untrimmed screen text, so " R1" against a stored "R1" counts as a change.
        if (!purchaseOrderNumber.equals(this.purchaseOrderNumber.getText().trim())) {
            modifiedFlag = true;
        }
        // The screen IDs come from the selected names through the caches, so an unknown name
        // compares as 0.
        if (supplierID != getSupplierID((String)supplierName.getSelectedItem())) {
            modifiedFlag = true;
        }
        if (shippingCompanyID != getShippingCompanyID((String)shippingCompanyName.getSelectedItem())) {
            modifiedFlag = true;
        }
        if (warehouseID != getWarehouseID((String)warehouseName.getSelectedItem())) {
            modifiedFlag = true;
        }
        if (anomaly != this.anomaly.isSelected()) {
            modifiedFlag = true;
        }
        if (!warehouseReference.equals(this.warehouseReference.getText())) {
            modifiedFlag = true;
        }
        // Dates compare as formatted text, so a difference in time of day alone does not count.
        if (!placedWithSupplierDate.getText().equals(placedWithSupplierDt.getText())) {
            modifiedFlag = true;
        }
        if (!collectedByShippingCoDate.getText().equals(collectedByShippingCoDt.getText())) {
            modifiedFlag = true;
        }
        if (!expectedDeliveryDate.getText().equals(expectedDeliveryDt.getText())) {
            modifiedFlag = true;
        }
        if (!deliveredToWarehouseDate.getText().equals(deliveredToWarehouseDt.getText())) {
            modifiedFlag = true;
        }
        if (!landedAtWarehouseDate.getText().equals(landedAtWarehouseDt.getText())) {
            modifiedFlag = true;
        }
        // Stored costs are floats. The screen amount is rounded to two places and cast to float
        // before comparing, so stored 10.5 and screen 10.5 match. The exchange rates below are
        // compared without rounding.
        if (totalItemCost != (float)Params.round(this.totalItemCost.getAmount(), 2)) {
            modifiedFlag = true;
        }
        if (totalReceivedItemCost != (float)Params.round(this.totalReceivedItemCost.getAmount(), 2)) {
            modifiedFlag = true;
        }
        if (palletCost != (float)Params.round(this.palletCost.getAmount(), 2)) {
            modifiedFlag = true;
        }
        if (transportCost != (float)Params.round(this.transportCost.getAmount(), 2)) {
            modifiedFlag = true;
        }
        if (supplierCurrencyExchangeRate != this.supplierCurrencyExchangeRate.getAmount()) {
            modifiedFlag = true;
        }
        if (shippingCoCurrencyExchangeRate != this.shippingCoCurrencyExchangeRate.getAmount()) {
            modifiedFlag = true;
        }
        if (!orderDate.getText().equals(orderDt.getText())) {
            modifiedFlag = true;
        }
        if (!transportDate.getText().equals(transportDt.getText())) {
            modifiedFlag = true;
        }
        if (!goodsInDate.getText().equals(goodsInDt.getText())) {
            modifiedFlag = true;
        }
        if (!notes.equals(this.notes.getText().trim())) {
            modifiedFlag = true;
        }
        // Both child panels are asked even when a header field has already changed.
        if (incidents.modified()) {
            modifiedFlag = true;
        }
        if (items.modified()) {
            modifiedFlag = true;
        }
        return modifiedFlag;
    }

	/**
	 * Overrides the panel's own registration. The listener is forwarded to every input and both
	 * child panels, because key events go to the focused component. super is not called, so the
	 * panel itself gets no listener.
	 */
	public void addKeyListener(KeyListener l) {
		purchaseOrderNumber.addKeyListener(l);
		supplierName.addKeyListener(l);
		shippingCompanyName.addKeyListener(l);
		warehouseName.addKeyListener(l);
		anomaly.addKeyListener(l);
		warehouseReference.addKeyListener(l);
		placedWithSupplierDate.addKeyListener(l);
		collectedByShippingCoDate.addKeyListener(l);
		expectedDeliveryDate.addKeyListener(l);
		deliveredToWarehouseDate.addKeyListener(l);
		landedAtWarehouseDate.addKeyListener(l);
		totalItemCost.addKeyListener(l);
		totalReceivedItemCost.addKeyListener(l);
		palletCost.addKeyListener(l);
		transportCost.addKeyListener(l);
        totalItemCostCcy.addKeyListener(l);
        totalReceivedItemCostCcy.addKeyListener(l);
        palletCostCcy.addKeyListener(l);
        transportCostCcy.addKeyListener(l);
		supplierCurrencyExchangeRate.addKeyListener(l);
		shippingCoCurrencyExchangeRate.addKeyListener(l);
		orderDate.addKeyListener(l);
		transportDate.addKeyListener(l);
		goodsInDate.addKeyListener(l);
		notes.addKeyListener(l);
		incidents.addKeyListener(l);
		items.addKeyListener(l);
	}

    /**
     * Static, so it works on any ID without a panel. Rows are deleted children before parents:
     * incident items, incidents, order items, then the order. A single commit follows, and any
     * error attempts a rollback before rethrowing.
     */
    public static void deletePurchaseOrder(long purchaseOrderID) throws Exception {
        String query = "";
        String delete = "";
        String purchaseOrderNumber = "";
        try {
            query = " select PurchaseOrderNumber from   tblRawMaterialPO where  ID = " + purchaseOrderID;
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next()) {
                purchaseOrderNumber = resultSet.getString(1);
                if (purchaseOrderNumber != null) {
                    purchaseOrderNumber = purchaseOrderNumber.trim();
                }
            }
            resultSet.close();
            // Get the incidents of the order
            Vector<Long> incidentIDs = new Vector<Long>();
            query = " select ID from   tblOrderIncident where  RawMaterialPOID = " + purchaseOrderID;
            resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                long incidentID = resultSet.getLong(1);
                incidentIDs.addElement(new Long(incidentID));
            }
            resultSet.close();
            for (int i = 0; i < incidentIDs.size(); i++) {
                long incidentID = incidentIDs.elementAt(i).longValue();
                delete = " delete from tblOrderIncidentItem where  OrderIncidentID = " + incidentID;
                Params.db_statement.executeUpdate(delete);
                delete = " delete from tblOrderIncident where  ID = " + incidentID;
                Params.db_statement.executeUpdate(delete);
            }
            delete = " delete from tblRawMaterialPOItem where  RawMaterialPOID = " + purchaseOrderID;
            Params.db_statement.executeUpdate(delete);
            delete = " delete from tblRawMaterialPO where  ID = " + purchaseOrderID;
            Params.db_statement.executeUpdate(delete);
            Params.db.commit();
        }
        catch(SQLException ex) {
            try {
                Params.db.rollback();
            }
            catch (SQLException exx) {
            }
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        catch(Exception ex) {
            try {
                Params.db.rollback();
            }
            catch (SQLException exx) {
            }
            throw ex;
        }
    }

    /**
     * Puts focus back on this panel when a dialog it opened is closed.
     */
    public void dialogClosed() {
        requestFocus();
    }

    public String getPurchaseOrderNumber() {
        return purchaseOrderNumber.getText();
    }

    /**
     * Formats the placed date with the display settings through a LightDateField, in the same form
     * modified uses.
     */
    public String getPlacedWithSupplierDate() {
        LightDateField placedWithSupplierDate = new LightDateField();
        placedWithSupplierDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        placedWithSupplierDate.setDate(this.placedWithSupplierDate.getSelectedDate());
        return placedWithSupplierDate.getText();
    }

    /**
     * The displayed name, or the empty string while the placeholder is selected.
     */
    public String getSupplier() {
        return (String) supplierName.getSelectedItem();
    }

    public String getShippingCompany() {
        return (String) shippingCompanyName.getSelectedItem();
    }

    public String getWarehouse() {
        return (String) warehouseName.getSelectedItem();
    }

    public String getWarehouseReference() {
        return warehouseReference.getText();
    }

    /**
     * True exactly when the delivered-to-warehouse date is set; the other dates play no part.
     */
    public boolean getDelivered() {
        boolean delivered = false;
        if (deliveredToWarehouseDate.getSelectedDate() != null) {
            delivered = true;
        }
        return delivered;
    }
}
