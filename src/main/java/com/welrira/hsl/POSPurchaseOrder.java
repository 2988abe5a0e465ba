/*
 * Edits one purchase order row of tblPOSPurchaseOrder in a Swing panel, alongside an incidents
 * panel and an items panel that receive the same order ID. Callers are expected to run init first,
 * which sets formats, loads the lookup lists and clears the form. After that, find loads a row or
 * add prefills a new one, and the owner uses save and modified. The owner is reached by reflection
 * to save and to move between records. Supplier, shipping company and warehouse combos map names
 * to IDs through parallel vectors. The finding flag stops their listeners from querying or
 * renumbering while a row loads.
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
 * Package-private panel that holds the form state for one order at a time, identified by
 * purchaseOrderID. Item rows and incident rows are handed to the two child panels built in the
 * constructor, and every report, save and lookup keys on the supplier, shipping company and
 * warehouse chosen in the three combos.
 */
class POSPurchaseOrder extends JPanel {

    /**
     * Report type codes passed to runPOSPurchaseOrderReport. Email also uses them to choose whose
     * recipients to read (supplier for 1, shipping company for 2, warehouse for 3) and which of
     * orderDate, transportDate or goodsInDate to set to today once the message has gone out.
     */
    private static final int reportType_PURCHASE_ORDER = 1;
    private static final int reportType_TRANSPORT_ORDER = 2;
    private static final int reportType_GOODS_IN_ADVICE = 3;
    /**
     * Owner object that must expose public no-argument methods named actionSave, previousRecord
     * and nextRecord. They are looked up by name only when called, so a missing one surfaces as
     * NoSuchMethodException at the moment the matching button is pressed, not at construction.
     */
    private Object parent;
    private JFrame parentFrame;
    /**
     * Read only while the layout is built. When it is false the previous and next buttons are
     * never added to any container, so the enable calls made on them later in clear and find
     * change nothing visible.
     */
    private boolean showNavigation;
    /**
     * ID of the order on screen. clear resets it to 0 and find sets it before querying. save
     * replaces it with a generated ID when its existence check finds no row. Every query, child
     * panel call, report run and delete in this panel keys on this value.
     */
    private long purchaseOrderID;
    private JButton previous = new JButton(Images.upIcon);
    private JButton next = new JButton(Images.downIcon);
    /**
     * Holds the order number, either loaded by find or produced by createPurchaseOrderNumber from
     * add or the warehouse listeners; checkMand rejects an empty value and email uses it in the
     * file name and subject.
     */
    private FormattedTextField purchaseOrderNumber = new FormattedTextField(8);
    /**
     * Editable combos whose entries are replaced by getSuppliers, getShippingCompanies and
     * getWarehouses; index 0 is always the blank placeholder those methods insert first, which
     * checkMand and getTransportCost treat as no selection.
     */
    private AutoCompleteComboBox supplierName = new AutoCompleteComboBox(new Vector<String>());
    private AutoCompleteComboBox shippingCompanyName = new AutoCompleteComboBox(new Vector<String>());
    private AutoCompleteComboBox warehouseName = new AutoCompleteComboBox(new Vector<String>());
    private TextField warehouseReference = new TextField(12);
    private JDatePicker placedWithSupplierDate;
    private JDatePicker collectedByShippingCoDate;
    private JDatePicker expectedDeliveryDate;
    private JDatePicker deliveredToWarehouseDate;
    private JDatePicker landedAtWarehouseDate;
    /**
     * Not editable on screen; it changes only through find, clear and setTotalAmount, the last
     * being called with the item total.
     */
    private AmountField totalItemCost = new AmountField(6);
    private AmountField palletCost = new AmountField(6);
    private AmountField transportCost = new AmountField(6);
    /**
     * Currency code labels filled by setSupplier for the item and pallet cost and by
     * setShippingCompany for the transport cost, each prefixed with two spaces to separate the
     * code from the amount beside it.
     */
    private JLabel totalItemCostCcy = new JLabel("");
    private JLabel palletCostCcy = new JLabel("");
    private JLabel transportCostCcy = new JLabel("");
    /**
     * Exchange rates use Params.exchangeRateFormat from init and, unlike the three cost amounts,
     * are compared in modified without rounding to two places.
     */
    private AmountField supplierCurrencyExchangeRate = new AmountField(6);
    private AmountField shippingCoCurrencyExchangeRate = new AmountField(6);
    /**
     * Stored as the text 'T' or 'F'; find and modified treat anything other than 'T', including
     * null, as unchecked.
     */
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
    /**
     * Child panels built before setupPanel runs, because the layout embeds them directly. Both are
     * loaded with purchaseOrderID in find, cleared in clear, and included in modified.
     */
    private OrderIncident incidents;
    private POSPurchaseOrderItems items;
    /**
     * Set while find runs. With it set, the combo listeners skip setSupplier, setShippingCompany
     * and the warehouse renumbering query while the loaded names are being selected.
     */
    private boolean finding = false;
    /**
     * True once a row has been loaded by find or written by save. modified compares the form
     * against the stored row only when this is set, and against empty defaults otherwise.
     */
    private boolean foundPurchaseOrder = false;
    /**
     * Enabled or disabled once in init from Params.deleteRecordsEnabled, so the setting applies to
     * both child panels for the life of this panel.
     */
    private JButton deleteIncidentButton = new JButton(Images.deleteIcon);
    private JButton deleteItemButton = new JButton(Images.deleteIcon);
    /**
     * Both start disabled; only setAssignRotationButtonEnabled and setChangeRotationButtonEnabled
     * turn them on or off afterwards.
     */
    private JButton assignRotationButton = new JButton("Assign Rotation");
    private JButton changeRotationButton = new JButton("Change Rotation");
    /**
     * Parallel vectors: the name at index i belongs to the ID at index i, and index 0 holds ID 0
     * with an empty name. Lookups go through indexOf, so when two rows share a name the first
     * entry wins in both directions.
     */
    private Vector<Integer> supplierIDs = new Vector<Integer>();
    private Vector<String> supplierNames = new Vector<String>();
    private Vector<Integer> shippingCompanyIDs = new Vector<Integer>();
    private Vector<String> shippingCompanyNames = new Vector<String>();
    private Vector<Integer> warehouseIDs = new Vector<Integer>();
    private Vector<String> warehouseNames = new Vector<String>();
    /**
     * Index each combo was last handled at. Both an ActionListener and an ItemListener are
     * attached to each combo. Whichever sees a new index first records it here and runs the side
     * effects. The other then finds the index unchanged and does nothing, so one user change
     * triggers one round of queries.
     */
    private int currentSupplierIndex = 0;
    private int currentShippingCompanyIndex = 0;
    private int currentWarehouseIndex = 0;
    private int currentContainerTypeIndex = 0;

    /**
     * Child panels receive this panel as owner and the same frame; they must exist before
     * setupPanel because the layout adds them as components.
     */
    POSPurchaseOrder(Object parent, JFrame parentFrame, boolean showNavigation) {

        super();

        this.parent = parent;
        this.parentFrame = parentFrame;
        this.showNavigation = showNavigation;

        incidents = new OrderIncident(this, this.parentFrame, (byte) 1);
        items = new POSPurchaseOrderItems(this, this.parentFrame);
        setupPanel();

    }

    /**
     * Wires the navigation buttons and the three combos, then stacks the header rows above the
     * details panel. The rows are number and supplier, then shipping company and anomaly, then
     * warehouse and reference. The items panel takes the rest of the space.
     */
    private void setupPanel() {

        previous.setPreferredSize(new Dimension(22, 22));
        previous.setMaximumSize(new Dimension(22, 22));
        previous.setToolTipText("Previous record");
        previous.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                try {
                    // An unsaved change prompts first. Yes saves and then moves, No moves and
                    // discards the edits, and Cancel or closing the dialog stays. If the save
                    // throws, the catch shows its message and the move never happens, because both
                    // calls share one try block.
                    if (modified() == true) {
                        int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (option == JOptionPane.YES_OPTION) {
                            actionSave();
                        } else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
                            return;
                        }
                    }
                    // Moving is delegated to the owner, which decides which order comes next and
                    // presumably calls find; this panel only guards the unsaved edits.
                    previousRecord();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        next.setPreferredSize(new Dimension(22, 22));
        next.setMaximumSize(new Dimension(22, 22));
        next.setToolTipText("Next record");
        next.addActionListener(new ActionListener() {

            // Same save prompt as the previous button, followed by a move forward through the
            // owner instead of back.
            public void actionPerformed(ActionEvent ae) {
                try {
                    if (modified() == true) {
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

        supplierName.setEditable(true);
        supplierName.setBackground(Color.white);
        supplierName.setStrict(true);
        supplierName.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Example: picking the third entry sets currentSupplierIndex to 2 and runs the
                // body; the ItemListener then sees index 2 equal to the stored index and returns
                // without repeating the queries.
                if (supplierName.getSelectedIndex() != currentSupplierIndex) {
                    currentSupplierIndex = supplierName.getSelectedIndex();
                    // During find the currency labels are left alone here; find calls setSupplier
                    // itself once all values and child panels are loaded.
                    if (finding == false) {
                        try {
                            setSupplier();
                        } catch (Exception ex) {
                            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                    // Runs even while loading, so the items panel always holds the supplier ID on
                    // screen; a blank selection or a name missing from the list sends ID 0.
                    try {
                        items.setSupplier(getSupplierID((String) supplierName.getSelectedItem()));
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        // Same logic as the ActionListener, reacting only to the SELECTED half of a selection
        // change so the accompanying DESELECTED event is ignored.
        supplierName.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ie) {
                if (ie.getStateChange() == ItemEvent.SELECTED) {
                    if (supplierName.getSelectedIndex() != currentSupplierIndex) {
                        currentSupplierIndex = supplierName.getSelectedIndex();
                        if (finding == false) {
                            try {
                                setSupplier();
                            } catch (Exception ex) {
                                JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                            }
                        }
                        try {
                            items.setSupplier(getSupplierID((String) supplierName.getSelectedItem()));
                        } catch (Exception ex) {
                            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            }
        });

        shippingCompanyName.setEditable(true);
        shippingCompanyName.setBackground(Color.white);
        shippingCompanyName.setStrict(true);
        shippingCompanyName.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Same index guard as the supplier combo; the shipping company only drives the
                // transport cost currency label, and the items panel is not told about it.
                if (shippingCompanyName.getSelectedIndex() != currentShippingCompanyIndex) {
                    currentShippingCompanyIndex = shippingCompanyName.getSelectedIndex();
                    if (finding == false) {
                        try {
                            setShippingCompany();
                        } catch (Exception ex) {
                            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            }
        });
        shippingCompanyName.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ie) {
                if (ie.getStateChange() == ItemEvent.SELECTED) {
                    if (shippingCompanyName.getSelectedIndex() != currentShippingCompanyIndex) {
                        currentShippingCompanyIndex = shippingCompanyName.getSelectedIndex();
                        if (finding == false) {
                            try {
                                setShippingCompany();
                            } catch (Exception ex) {
                                JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                            }
                        }
                    }
                }
            }
        });

        warehouseName.setEditable(true);
        warehouseName.setBackground(Color.white);
        warehouseName.setStrict(true);
        warehouseName.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // The stored WarehouseID of the current order is fetched and compared with the
                // selection, and a new order number is generated only when they differ. Example: a
                // new order with ID 0 has no row, so id stays 0. Choosing a warehouse with ID 5
                // then creates a number, while choosing the blank entry (ID 0) does not.
                // Reselecting the warehouse already saved keeps the existing number.
                if (warehouseName.getSelectedIndex() != currentWarehouseIndex) {
                    currentWarehouseIndex = warehouseName.getSelectedIndex();
                    // Skipped during find, because find still has its result set open on
                    // Params.db_statement. Running another query on the same JDBC Statement would
                    // close that result set.
                    if (finding == false) {
                        try {
                            int id = 0;
                            String query = " select WarehouseID" + " from   tblPOSPurchaseOrder" + " where  ID = " + purchaseOrderID;
                            ResultSet resultSet = Params.db_statement.executeQuery(query);
                            if (resultSet.next()) {
                                id = resultSet.getInt(1);
                            }
                            resultSet.close();
                            if (id != getWarehouseID((String) warehouseName.getSelectedItem())) {
                                purchaseOrderNumber.setText(createPurchaseOrderNumber());
                            }
                        } catch (SQLException ex) {
                            JOptionPane.showMessageDialog(parentFrame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
                        } catch (Exception ex) {
                            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                    // Runs whether or not a load is in progress, so the items panel always knows
                    // the warehouse ID on screen.
                    try {
                        items.setWarehouse(getWarehouseID((String) warehouseName.getSelectedItem()));
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        // Mirrors the warehouse ActionListener above for SELECTED item events, including the
        // stored-warehouse comparison and the renumbering.
        warehouseName.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ie) {
                if (ie.getStateChange() == ItemEvent.SELECTED) {
                    if (warehouseName.getSelectedIndex() != currentWarehouseIndex) {
                        currentWarehouseIndex = warehouseName.getSelectedIndex();
                        if (finding == false) {
                            try {
                                int id = 0;
                                String query = " select WarehouseID" + " from   tblPOSPurchaseOrder" + " where  ID = " + purchaseOrderID;
                                ResultSet resultSet = Params.db_statement.executeQuery(query);
                                if (resultSet.next()) {
                                    id = resultSet.getInt(1);
                                }
                                resultSet.close();
                                if (id != getWarehouseID((String) warehouseName.getSelectedItem())) {
                                    purchaseOrderNumber.setText(createPurchaseOrderNumber());
                                }
                            } catch (SQLException ex) {
                                JOptionPane.showMessageDialog(parentFrame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
                            } catch (Exception ex) {
                                JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                            }
                        }
                        try {
                            items.setWarehouse(getWarehouseID((String) warehouseName.getSelectedItem()));
                        } catch (Exception ex) {
                            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            }
        });

        warehouseReference.setBackground(Color.white);

        // Added to the first row only when showNavigation is true; otherwise the two buttons exist
        // but are never displayed.
        JPanel navigationPanel = new JPanel();
        navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        navigationPanel.add(previous);
        navigationPanel.add(next);
        navigationPanel.setBorder(new EmptyBorder(0, 10, 0, 0));

        JPanel row0Panel = new JPanel();
        row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row0Panel.add(new JLabel("Number:"));
        // Blank label used as a spacer so the Supplier caption sits above the supplier combo in
        // the row below.
        row0Panel.add(new JLabel("                 "));
        row0Panel.add(new JLabel("Supplier:"));
        row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

        JPanel row1Panel = new JPanel();
        row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        row1Panel.add(purchaseOrderNumber);
        row1Panel.add(supplierName);
        if (showNavigation == true) {
            row1Panel.add(navigationPanel);
        }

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

        // Captions and fields alternate row by row, with short struts between a caption and its
        // field and longer ones between groups.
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

        JPanel notesPanel = new JPanel();
        notesPanel.setLayout(new BorderLayout(0, 0));
        notesPanel.add(new JScrollPane(notes), BorderLayout.CENTER);
        notesPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.add(detailsPanel, BorderLayout.NORTH);
        topPanel.add(setupDetailsPanel(), BorderLayout.CENTER);

        // The header and details sit at the top and the items panel fills the centre, so extra
        // height from resizing goes to the items area.
        setLayout(new BorderLayout(0, 10));
        add(topPanel, BorderLayout.NORTH);
        add(setupItemsPanel(), BorderLayout.CENTER);

        setBorder(new EmptyBorder(5, 5, 5, 5));
    }

    /**
     * Builds the date pickers and cost fields on the left, with the purchase order, transport
     * order and goods in advice sections beside them. Exchange rates, notes and incidents go on
     * the right. Every picker field is assigned here or in the section builders, so this must run
     * before init, clear or find use them.
     */
    private JPanel setupDetailsPanel() {

        // Before the typed text is committed, a month or year the user left out is filled from
        // Params.getCurrentDate. Example: typing only a day of 15 commits the 15th of the current
        // month and year. Failures while filling are swallowed, so the commit still runs with
        // whatever the model holds.
        placedWithSupplierDate = new JDatePicker() {

            public void commitEdit() {
                if (!dateModel.isSet(Calendar.MONTH)) {
                    try {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    } catch (Exception e) {
                    }
                }
                if (!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    } catch (Exception e) {
                    }
                }
                super.commitEdit();
            }
        };
        placedWithSupplierDate.setPreferredSize(new Dimension(110, 20));
        placedWithSupplierDate.setEditable(true);

        // Same completion of a missing month or year from the current date as the placed date
        // picker.
        collectedByShippingCoDate = new JDatePicker() {

            public void commitEdit() {
                if (!dateModel.isSet(Calendar.MONTH)) {
                    try {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    } catch (Exception e) {
                    }
                }
                if (!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    } catch (Exception e) {
                    }
                }
                super.commitEdit();
            }
        };
        collectedByShippingCoDate.setPreferredSize(new Dimension(110, 20));
        collectedByShippingCoDate.setEditable(true);

        // Same missing month and year completion; the expected delivery date is optional and only
        // read back by getExpectedDeliveryDate and save.
        expectedDeliveryDate = new JDatePicker() {

            public void commitEdit() {
                if (!dateModel.isSet(Calendar.MONTH)) {
                    try {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    } catch (Exception e) {
                    }
                }
                if (!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    } catch (Exception e) {
                    }
                }
                super.commitEdit();
            }
        };
        expectedDeliveryDate.setPreferredSize(new Dimension(110, 20));
        expectedDeliveryDate.setEditable(true);

        // Same completion of a missing month or year; a non-null value here is what getDelivered
        // reports as delivered.
        deliveredToWarehouseDate = new JDatePicker() {

            public void commitEdit() {
                if (!dateModel.isSet(Calendar.MONTH)) {
                    try {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    } catch (Exception e) {
                    }
                }
                if (!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    } catch (Exception e) {
                    }
                }
                super.commitEdit();
            }
        };
        deliveredToWarehouseDate.setPreferredSize(new Dimension(110, 20));
        deliveredToWarehouseDate.setEditable(true);

        // Same completion of a missing month or year; this date is also handed to items.save along
        // with the order ID.
        landedAtWarehouseDate = new JDatePicker() {

            public void commitEdit() {
                if (!dateModel.isSet(Calendar.MONTH)) {
                    try {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    } catch (Exception e) {
                    }
                }
                if (!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    } catch (Exception e) {
                    }
                }
                super.commitEdit();
            }
        };
        landedAtWarehouseDate.setPreferredSize(new Dimension(110, 20));
        landedAtWarehouseDate.setEditable(true);

        // Read-only with the no-edit colour, because its value is the item total supplied through
        // setTotalAmount.
        totalItemCost.setEditable(false);
        totalItemCost.setBackground(Params.noEditColour);

        // Wrapping at word boundaries keeps long notes inside the scroll pane width instead of
        // scrolling sideways.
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

        JPanel labelsPanel1 = new JPanel();
        // Captions and fields sit in separate five-row grids placed side by side, so a row added
        // to one grid needs a matching row in the other to keep each caption beside its field.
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
        // Three-row caption grid for the cost fields; like the date grids, its rows must stay in
        // step with fieldsPanel2.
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
        purchaseOrderDetailsPanel.add(purchaseOrderDetailsPanel1, BorderLayout.NORTH);
        purchaseOrderDetailsPanel.add(purchaseOrderDetailsPanel2, BorderLayout.CENTER);

        // The notes area goes into this titled panel; the title colour and font come from Params,
        // like every other section border here.
        TitledBorder notesBorder = new TitledBorder(" Notes ");
        notesBorder.setTitleColor(Params.titleColour);
        notesBorder.setTitleFont(Params.titleFont);

        JPanel notesPanel = new JPanel();
        notesPanel.setLayout(new BorderLayout(0, 0));
        notesPanel.add(new JScrollPane(notes), BorderLayout.CENTER);
        notesPanel.setBorder(new CompoundBorder(notesBorder, new EmptyBorder(5, 5, 5, 5)));

        JPanel rightTopPanel = new JPanel();
        rightTopPanel.setLayout(new BorderLayout(0, 0));
        // Exchange rates sit above the notes, and the incidents panel fills the remaining height
        // of the right column.
        rightTopPanel.add(setupExchangeRatesPanel(), BorderLayout.NORTH);
        rightTopPanel.add(notesPanel, BorderLayout.SOUTH);

        JPanel rightPanel = new JPanel();
        rightPanel.setLayout(new BorderLayout(0, 0));
        rightPanel.add(rightTopPanel, BorderLayout.NORTH);
        rightPanel.add(setupIncidentsPanel(), BorderLayout.CENTER);

        JPanel orderPanel = new JPanel();
        // Three equal-height rows, one per document type; each builder also creates that section's
        // date picker and wires its three buttons.
        orderPanel.setLayout(new GridLayout(3, 0, 0, 10));
        orderPanel.add(purchaseOrderPanel());
        orderPanel.add(transportOrderPanel());
        orderPanel.add(goodsInAdvicePanel());
        orderPanel.setBorder(new EmptyBorder(0, 15, 0, 15));

        JPanel leftPanel = new JPanel();
        leftPanel.setLayout(new BorderLayout(0, 0));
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
     * Creates orderDate and the preview, print and email buttons for the purchase order report;
     * email sets orderDate to today after sending.
     */
    private JPanel purchaseOrderPanel() {

        // Same missing month and year completion as the other pickers; besides user edits, this
        // date is set by find, clear and email.
        orderDate = new JDatePicker() {

            public void commitEdit() {
                if (!dateModel.isSet(Calendar.MONTH)) {
                    try {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    } catch (Exception e) {
                    }
                }
                if (!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    } catch (Exception e) {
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
                    // Each button saves through the owner first, so the report reads the stored
                    // row. A failed save, such as a checkMand message, aborts before the report
                    // runs.
                    actionSave();
                    preview(reportType_PURCHASE_ORDER);
                } catch (Exception ex) {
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
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        emailPurchaseOrder.setPreferredSize(new Dimension(21, 21));
        emailPurchaseOrder.setToolTipText("Email the purchase order to the supplier");
        emailPurchaseOrder.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                try {
                    actionSave();
                    email(reportType_PURCHASE_ORDER);
                } catch (Exception ex) {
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
     * Creates transportDate and the buttons for the transport order report, which emails go to the
     * shipping company's recipients.
     */
    private JPanel transportOrderPanel() {

        transportDate = new JDatePicker() {

            public void commitEdit() {
                if (!dateModel.isSet(Calendar.MONTH)) {
                    try {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    } catch (Exception e) {
                    }
                }
                if (!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    } catch (Exception e) {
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
                    // Saves through the owner before running the transport order report, so a
                    // failed save stops the report and shows the owner's message.
                    actionSave();
                    preview(reportType_TRANSPORT_ORDER);
                } catch (Exception ex) {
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
                } catch (Exception ex) {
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
                } catch (Exception ex) {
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
     * Creates goodsInDate and the buttons for the goods in advice report, which emails go to the
     * warehouse's recipients.
     */
    private JPanel goodsInAdvicePanel() {

        goodsInDate = new JDatePicker() {

            public void commitEdit() {
                if (!dateModel.isSet(Calendar.MONTH)) {
                    try {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    } catch (Exception e) {
                    }
                }
                if (!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    } catch (Exception e) {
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
                    // Same save-first order as the other report buttons; the report type decides
                    // which party's address data the report is run with.
                    actionSave();
                    preview(reportType_GOODS_IN_ADVICE);
                } catch (Exception ex) {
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
                } catch (Exception ex) {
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
                } catch (Exception ex) {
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
     * Two caption and field grids for the supplier and transport exchange rates; like the cost
     * grids, rows must stay paired across both grids.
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
     * Add and delete buttons above the embedded incidents panel. deleteIncidentButton's enabled
     * state comes from init.
     */
    private JPanel setupIncidentsPanel() {

        JButton addButton = new JButton(Images.addIcon);
        addButton.setMaximumSize(new Dimension(22, 22));
        addButton.setPreferredSize(new Dimension(22, 22));
        addButton.setToolTipText("Add record");
        addButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    // Saving first makes any ID assigned during the owner's save current in
                    // purchaseOrderID before the incidents panel receives it.
                    actionSave();
                    incidents.add(purchaseOrderID);
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        deleteIncidentButton.setMaximumSize(new Dimension(22, 22));
        deleteIncidentButton.setPreferredSize(new Dimension(22, 22));
        deleteIncidentButton.setToolTipText("Delete record");
        deleteIncidentButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    // Deletion is left to the incidents panel, which acts on its own selection;
                    // any failure is shown here.
                    incidents.delete();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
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
     * Item add and delete buttons, a wide spacer, and the two rotation buttons above the embedded
     * items panel.
     */
    private JPanel setupItemsPanel() {

        JButton addItemButton = new JButton(Images.addIcon);
        addItemButton.setMaximumSize(new Dimension(22, 22));
        addItemButton.setPreferredSize(new Dimension(22, 22));
        addItemButton.setToolTipText("Add record");
        addItemButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Unlike incident add, nothing is saved first; the new item row only reaches the
                // database when save calls items.save.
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
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        assignRotationButton.setMaximumSize(new Dimension(100, 22));
        assignRotationButton.setPreferredSize(new Dimension(100, 22));
        assignRotationButton.setToolTipText("Assign a rotation number");
        assignRotationButton.setFont(assignRotationButton.getFont().deriveFont((float) 11.0));
        assignRotationButton.setEnabled(false);
        assignRotationButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    // Saves through the owner before rotation numbers are assigned or changed, so
                    // the items panel works against stored rows.
                    actionSave();
                    items.assignRotationNumber();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        changeRotationButton.setMaximumSize(new Dimension(100, 22));
        changeRotationButton.setPreferredSize(new Dimension(100, 22));
        changeRotationButton.setToolTipText("Change the rotation number");
        changeRotationButton.setFont(changeRotationButton.getFont().deriveFont((float) 11.0));
        changeRotationButton.setEnabled(false);
        changeRotationButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    actionSave();
                    items.changeRotationNumber();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        buttonPanel.add(addItemButton);
        buttonPanel.add(deleteItemButton);
        // Long blank label that pushes the rotation buttons toward the right edge of the flow row.
        buttonPanel.add(new JLabel("                                                                                                                                                             "));
        buttonPanel.add(assignRotationButton);
        buttonPanel.add(new JLabel("     "));
        buttonPanel.add(changeRotationButton);

        JPanel itemsPanel = new JPanel();
        itemsPanel.setLayout(new BorderLayout(0, 5));
        itemsPanel.add(buttonPanel, BorderLayout.NORTH);
        itemsPanel.add(items, BorderLayout.CENTER);
        itemsPanel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(5, 5, 5, 5)));

        return itemsPanel;
    }

    /**
     * Reverse of getSupplierID: returns the name at the ID's position, or null when the ID is not
     * in the list. find passes the result straight to setSelectedItem.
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
     * Returns the ID at the name's position, or 0 when the name is absent. Example: names [, Acme]
     * with IDs [0, 7] give 7 for Acme and 0 for the blank entry or any unknown text.
     */
    private int getSupplierID(String supplierName) {
        Integer supplierID = new Integer(0);
        int i = supplierNames.indexOf(supplierName);
        if (i >= 0) {
            supplierID = supplierIDs.elementAt(i);
        }
        return supplierID.intValue();
    }

    /**
     * Reloads the supplier lists from the database and hands the names to the combo. Old entries
     * are removed first and the blank placeholder with ID 0 is added at index 0 before any
     * database row.
     */
    private void getSuppliers() throws Exception {
        supplierIDs.removeAllElements();
        supplierNames.removeAllElements();
        supplierIDs.addElement(new Integer(0));
        supplierNames.addElement("");
        // Only suppliers whose SupplierType is 2 are listed, ordered by name so the combo is
        // alphabetical after the placeholder.
        String query = " select ID," + "\t Name" + " from\t tblSupplier" + " where  SupplierType = 2" + " order by Name";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                int supplierID = resultSet.getInt(1);
                String supplierName = resultSet.getString(2);
                // A null name is kept as null rather than trimmed, so the ID and name vectors stay
                // the same length.
                if (supplierName != null) {
                    supplierName = supplierName.trim();
                }
                supplierIDs.addElement(new Integer(supplierID));
                supplierNames.addElement(supplierName);
            }
            resultSet.close();
        } catch (SQLException ex) {
            // SQLException is rethrown as a plain Exception whose message carries the SQL state
            // and vendor code, the form every dialog in this panel displays.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        // Combo positions match the supplierIDs positions because both vectors are filled in the
        // same loop; the preferred width is set after the list is loaded.
        supplierName.setDataList(supplierNames);
        supplierName.setPreferredSize(new Dimension(500, 20));
    }

    /**
     * Null when the ID is not among the loaded shipping companies; find selects that null.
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
     * Falls back to 0 for a name that is not in the list, which is also the placeholder's ID.
     */
    private int getShippingCompanyID(String shippingCompanyName) {
        Integer shippingCompanyID = new Integer(0);
        int i = shippingCompanyNames.indexOf(shippingCompanyName);
        if (i >= 0) {
            shippingCompanyID = shippingCompanyIDs.elementAt(i);
        }
        return shippingCompanyID.intValue();
    }

    /**
     * Same rebuild as getSuppliers for every shipping company, with no type filter; the
     * placeholder again takes index 0.
     */
    private void getShippingCompanies() throws Exception {
        shippingCompanyIDs.removeAllElements();
        shippingCompanyNames.removeAllElements();
        shippingCompanyIDs.addElement(new Integer(0));
        shippingCompanyNames.addElement("");
        String query = " select ID," + "\t Name" + " from\t tblShippingCompany" + " order by Name";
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
        shippingCompanyName.setPreferredSize(new Dimension(500, 20));
    }

    /**
     * Null for an unknown warehouse ID, which find then passes to setSelectedItem.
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
     * Warehouse ID for a name, or 0 for the blank entry and for names not loaded; the warehouse
     * listeners compare this with the stored WarehouseID.
     */
    private int getWarehouseID(String warehouseName) {
        Integer warehouseID = new Integer(0);
        int i = warehouseNames.indexOf(warehouseName);
        if (i >= 0) {
            warehouseID = warehouseIDs.elementAt(i);
        }
        return warehouseID.intValue();
    }

    /**
     * Same rebuild as the other lookups; the warehouse combo gets a narrower preferred width of
     * 300.
     */
    private void getWarehouses() throws Exception {
        warehouseIDs.removeAllElements();
        warehouseNames.removeAllElements();
        warehouseIDs.addElement(new Integer(0));
        warehouseNames.addElement("");
        String query = " select ID," + "\t Name" + " from\t tblWarehouse" + " order by Name";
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
     * Shows the selected supplier's currency code next to the item and pallet costs. Both labels
     * are cleared first, so they stay empty when the supplier ID is 0 or matches no row.
     */
    private void setSupplier() throws Exception {
        totalItemCostCcy.setText("");
        palletCostCcy.setText("");
        // The left join keeps the supplier row even without a currency, returning a null code that
        // leaves the labels empty.
        String query = " select tblCurrency.Code" + " from\t tblSupplier left join tblCurrency on" + "     tblCurrency.ID = tblSupplier.CurrencyID" + " where\t tblSupplier.ID = " + getSupplierID((String) supplierName.getSelectedItem());
        try {
            ResultSet resultSet2 = Params.db_statement2.executeQuery(query);
            if (resultSet2.next()) {
                String supplierCurrencyCode = resultSet2.getString(1);
                if (supplierCurrencyCode != null) {
                    supplierCurrencyCode = supplierCurrencyCode.trim();
                    totalItemCostCcy.setText("  " + supplierCurrencyCode);
                    palletCostCcy.setText("  " + supplierCurrencyCode);
                } else {
                    totalItemCostCcy.setText("");
                    palletCostCcy.setText("");
                }
            }
            resultSet2.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
    }

    /**
     * Shows the selected shipping company's currency code beside the transport cost, read through
     * a left join from tblCurrency. The label stays empty when no row or a null code comes back.
     */
    private void setShippingCompany() throws Exception {
        transportCostCcy.setText("");
        String query = " select tblCurrency.Code" + " from\t tblShippingCompany left join tblCurrency on" + "     tblCurrency.ID = tblShippingCompany.CurrencyID" + " where\t tblShippingCompany.ID = " + getShippingCompanyID((String) shippingCompanyName.getSelectedItem());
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
     * Looks up the shipping cost for the supplier, shipping company and warehouse on screen. It
     * returns without querying unless all three combos have a real entry at index 1 or above. When
     * no cost row matches, transportCost keeps its current value.
     */
    private void getTransportCost() throws Exception {
        if (supplierName.getSelectedIndex() < 1) {
            return;
        }
        if (shippingCompanyName.getSelectedIndex() < 1) {
            return;
        }
        if (warehouseName.getSelectedIndex() < 1) {
            return;
        }
        String query = " select ShippingCost" + " from   tblShippingCompanyCost" + " where  ShippingCompanyID = " + getShippingCompanyID((String) shippingCompanyName.getSelectedItem()) + " and    SupplierID = " + getSupplierID((String) supplierName.getSelectedItem()) + " and    WarehouseID = " + getWarehouseID((String) warehouseName.getSelectedItem());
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
     * For each party, resolves the address whose type matches the purchase order address type
     * configured in tblParameters row 1; a party without one passes 0. Then runs the report for
     * the current order with mode value 2 and no file path.
     */
    private void print(int reportType) throws Exception {
        long supplierAddressID = 0;
        long shippingCompanyAddressID = 0;
        long warehouseAddressID = 0;
        String query = " select AddressID" + " from   tblSupplierAddress" + " where  SupplierID = " + getSupplierID((String) supplierName.getSelectedItem()) + " and    AddressTypeID = (select SupplierPurchaseOrderAddressTypeID from tblParameters where ID = 1)";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next()) {
                supplierAddressID = resultSet.getLong(1);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        // Shipping company address, matched the same way through its own configured address type.
        query = " select AddressID" + " from   tblShippingCompanyAddress" + " where  ShippingCompanyID = " + getShippingCompanyID((String) shippingCompanyName.getSelectedItem()) + " and    AddressTypeID = (select ShippingCoPurchaseOrderAddressTypeID from tblParameters where ID = 1)";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next()) {
                shippingCompanyAddressID = resultSet.getLong(1);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        // Warehouse address, matched through the warehouse purchase order address type in the same
        // tblParameters row.
        query = " select AddressID" + " from   tblWarehouseAddress" + " where  WarehouseID = " + getWarehouseID((String) warehouseName.getSelectedItem()) + " and    AddressTypeID = (select WarehousePurchaseOrderAddressTypeID from tblParameters where ID = 1)";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next()) {
                warehouseAddressID = resultSet.getLong(1);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        Params.crystalReport.runPOSPurchaseOrderReport(purchaseOrderID, supplierAddressID, shippingCompanyAddressID, warehouseAddressID, reportType, 2, "");
    }

    /**
     * Same address resolution as print; the only difference is the mode value 1 passed to the
     * report.
     */
    private void preview(int reportType) throws Exception {
        long supplierAddressID = 0;
        long shippingCompanyAddressID = 0;
        long warehouseAddressID = 0;
        String query = " select AddressID" + " from   tblSupplierAddress" + " where  SupplierID = " + getSupplierID((String) supplierName.getSelectedItem()) + " and    AddressTypeID = (select SupplierPurchaseOrderAddressTypeID from tblParameters where ID = 1)";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next()) {
                supplierAddressID = resultSet.getLong(1);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        query = " select AddressID" + " from   tblShippingCompanyAddress" + " where  ShippingCompanyID = " + getShippingCompanyID((String) shippingCompanyName.getSelectedItem()) + " and    AddressTypeID = (select ShippingCoPurchaseOrderAddressTypeID from tblParameters where ID = 1)";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next()) {
                shippingCompanyAddressID = resultSet.getLong(1);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        query = " select AddressID" + " from   tblWarehouseAddress" + " where  WarehouseID = " + getWarehouseID((String) warehouseName.getSelectedItem()) + " and    AddressTypeID = (select WarehousePurchaseOrderAddressTypeID from tblParameters where ID = 1)";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next()) {
                warehouseAddressID = resultSet.getLong(1);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        Params.crystalReport.runPOSPurchaseOrderReport(purchaseOrderID, supplierAddressID, shippingCompanyAddressID, warehouseAddressID, reportType, 1, "");
    }

    /**
     * Resolves addresses as print does and reads the recipients of the party the report is meant
     * for. It exports the report to a PDF in the temporary directory and hands it to the first
     * mail route that works. Finally it stamps the matching document date with today.
     */
    private void email(int reportType) throws Exception {
        long supplierAddressID = 0;
        long shippingCompanyAddressID = 0;
        long warehouseAddressID = 0;
        String query = " select AddressID" + " from   tblSupplierAddress" + " where  SupplierID = " + getSupplierID((String) supplierName.getSelectedItem()) + " and    AddressTypeID = (select SupplierPurchaseOrderAddressTypeID from tblParameters where ID = 1)";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next()) {
                supplierAddressID = resultSet.getLong(1);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        query = " select AddressID" + " from   tblShippingCompanyAddress" + " where  ShippingCompanyID = " + getShippingCompanyID((String) shippingCompanyName.getSelectedItem()) + " and    AddressTypeID = (select ShippingCoPurchaseOrderAddressTypeID from tblParameters where ID = 1)";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next()) {
                shippingCompanyAddressID = resultSet.getLong(1);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        query = " select AddressID" + " from   tblWarehouseAddress" + " where  WarehouseID = " + getWarehouseID((String) warehouseName.getSelectedItem()) + " and    AddressTypeID = (select WarehousePurchaseOrderAddressTypeID from tblParameters where ID = 1)";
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
        // The recipient columns have the same names in tblSupplier, tblShippingCompany and
        // tblWarehouse, so only the table and the ID change per report type. Null columns become
        // empty strings, and with no row all three stay empty.
        if (reportType == reportType_PURCHASE_ORDER) {
            query = " select EmailPurchaseOrderTo," + "        EmailPurchaseOrderCC," + "        EmailedPurchaseOrderDirectory" + " from   tblSupplier" + " where  ID = " + getSupplierID((String) supplierName.getSelectedItem());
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
            query = " select EmailPurchaseOrderTo," + "        EmailPurchaseOrderCC," + "        EmailedPurchaseOrderDirectory" + " from   tblShippingCompany" + " where  ID = " + getShippingCompanyID((String) shippingCompanyName.getSelectedItem());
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
            query = " select EmailPurchaseOrderTo," + "        EmailPurchaseOrderCC," + "        EmailedPurchaseOrderDirectory" + " from   tblWarehouse" + " where  ID = " + getWarehouseID((String) warehouseName.getSelectedItem());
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
        // Example: order number POS2302011 gives the file POPOS2302011.pdf in java.io.tmpdir. The
        // file is recorded in Params.tempFiles and written by the report run with mode value 4 and
        // this path.
        String filename = "PO" + purchaseOrderNumber.getText() + ".pdf";
        File exportFile = new File(System.getProperty("java.io.tmpdir"), filename);
        Params.tempFiles.addElement(exportFile);
        Params.crystalReport.runPOSPurchaseOrderReport(purchaseOrderID, supplierAddressID, shippingCompanyAddressID, warehouseAddressID, reportType, 4, exportFile.getPath());
        // Only the To and CC lists, subject and attachment path are filled below; the message body
        // stays empty and importance stays 0.
        Outlook outlookApplication = null;
        String emailPurchaseOrderFromName = "";
        String emailPurchaseOrderFromList = "";
        String emailPurchaseOrderToList = "";
        String emailPurchaseOrderCCList = "";
        String emailPurchaseOrderSubject = "Purchase Order " + purchaseOrderNumber.getText();
        String emailPurchaseOrderMessage = "";
        int importanceType = 0;
        if (emailPurchaseOrderTo != null && !emailPurchaseOrderTo.equals("")) {
            emailPurchaseOrderToList = emailPurchaseOrderTo;
        }
        if (emailPurchaseOrderCC != null && !emailPurchaseOrderCC.equals("")) {
            emailPurchaseOrderCCList = emailPurchaseOrderCC;
        }
        boolean useOutlook = true;
        // Outlook is tried first. If creating the connector and reading the current user's name
        // succeeds, the Outlook route is used. If either throws, the stack trace is printed and a
        // later route is chosen.
        try {
            outlookApplication = new Outlook();
            emailPurchaseOrderFromName = outlookApplication.getCurrentUser().getName();
            emailPurchaseOrderFromList = outlookApplication.getCurrentUser().getName();
            outlookApplication.dispose();
        } catch (Exception ex) {
            ex.printStackTrace();
            useOutlook = false;
        }
        if (useOutlook == true) {
            // Outlook route: the To and CC lists and the exported file path go to
            // SendEmail.sendOutlookMsg.
            SendEmail.sendOutlookMsg(emailPurchaseOrderToList, emailPurchaseOrderCCList, null, emailPurchaseOrderSubject, emailPurchaseOrderMessage, exportFile.getPath(), importanceType, null, true);
        } else if (Desktop.isDesktopSupported() == true && Params.useDesktopEmail == true) {
            emailPurchaseOrderSubject = URLEncoder.encode(emailPurchaseOrderSubject, "UTF-8");
            emailPurchaseOrderMessage = URLEncoder.encode(emailPurchaseOrderMessage, "UTF-8");
            emailPurchaseOrderSubject = StringManager.replaceChar(emailPurchaseOrderSubject, '+', "%20");
            emailPurchaseOrderMessage = StringManager.replaceChar(emailPurchaseOrderMessage, '+', "%20");
            URI mailURI = new URI("mailto:" + emailPurchaseOrderToList + "?SUBJECT=" + emailPurchaseOrderSubject + "&BODY=" + emailPurchaseOrderMessage);
            Desktop.getDesktop().mail(mailURI);
        } else {
            // Last route: the To list is split on commas and semicolons, so a;b,c yields three
            // addresses, and the exported PDF is attached to a JDIC message.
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
        // Setting the document date changes the form, so modified reports a change until the next
        // save.
        if (reportType == reportType_PURCHASE_ORDER) {
            orderDate.setSelectedDate(Params.getCurrentDate().getTime());
        }
        if (reportType == reportType_TRANSPORT_ORDER) {
            transportDate.setSelectedDate(Params.getCurrentDate().getTime());
        }
        if (reportType == reportType_GOODS_IN_ADVICE) {
            goodsInDate.setSelectedDate(Params.getCurrentDate().getTime());
        }
    }

    /**
     * Builds POS followed by a two-digit year, a two-digit month and a three-digit sequence. The
     * year is the financial year: when the zero-based Calendar month is below
     * FinancialYearStartMonth, the previous year is used. Example: a start month of 3 and today in
     * month index 1 of 2024 give year 2023, so yr 23, mon 2 and the prefix POS2302.
     */
    private String createPurchaseOrderNumber() throws Exception {
        String purchaseOrderNumber = "";
        int month = 0;
        String query = " select FinancialYearStartMonth" + " from\t tblParameters" + " where\t ID = 1";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next()) {
                month = resultSet.getInt(1);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        // Pinned to the first of the month, so the comparisons below depend only on month and
        // year.
        Calendar currentMonth = Params.getCurrentDate();
        currentMonth.set(Calendar.DAY_OF_MONTH, 1);
        int year = currentMonth.get(Calendar.YEAR);
        if (currentMonth.get(Calendar.MONTH) < month) {
            year--;
        }
        Calendar yearStart = Calendar.getInstance();
        yearStart.set(Calendar.DAY_OF_MONTH, 1);
        yearStart.set(Calendar.MONTH, month);
        yearStart.set(Calendar.YEAR, year);
        int mon = 1;
        while (yearStart.before(currentMonth)) {
            yearStart.add(Calendar.MONTH, 1);
            mon++;
        }
        // Drops the first two characters of the year, so 2023 becomes 23; this relies on a
        // four-digit year.
        String yr = ("" + year).substring(2);
        // The month part is the calendar month of today plus one, padded to two places, so a
        // zero-based month of 1 becomes 02.
        mon = currentMonth.get(Calendar.MONTH) + 1;
        String orderNumber = "POS" + yr + StringManager.padStringLeft("" + mon, 2, '0');
        // Starts at 0 so the first order under a new prefix receives sequence 001.
        int sequence = 0;
        // Numbers sort as text, so every row is checked for the highest sequence.
        query = " select PurchaseOrderNumber" + " from\t tblPOSPurchaseOrder" + " where\t PurchaseOrderNumber like '" + orderNumber + "%'" + " order by PurchaseOrderNumber desc";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                String num = resultSet.getString(1);
                // A row equal to the bare prefix is skipped. Every longer one has its suffix
                // parsed, and a non-numeric suffix throws NumberFormatException, which is not
                // wrapped like the SQL errors. Example: POS2302009 and POS2302010 give 10, so the
                // result is POS2302011.
                if (num.length() > orderNumber.length()) {
                    sequence = Math.max(sequence, Integer.parseInt(num.substring(orderNumber.length())));
                }
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        purchaseOrderNumber = orderNumber + StringManager.padStringLeft("" + (sequence + 1), 3, '0');
        return purchaseOrderNumber;
    }

    /**
     * Calls the owner's public no-argument actionSave through reflection; null parameter types and
     * arguments mean an empty parameter list. An exception thrown inside the owner arrives wrapped
     * in InvocationTargetException and is unwrapped here. Callers therefore show the owner's own
     * message, such as a checkMand prompt.
     */
    public void actionSave() throws Exception {
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
            actionSaveMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            throw e;
        } catch (IllegalAccessException e) {
            throw e;
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    /**
     * Same reflective call for the owner's previousRecord, with the owner's exception unwrapped
     * for the navigation button's dialog.
     */
    private void previousRecord() throws Exception {
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
            previousRecordMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            throw e;
        } catch (IllegalAccessException e) {
            throw e;
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    /**
     * Same reflective call for the owner's nextRecord; only the next button uses it.
     */
    private void nextRecord() throws Exception {
        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
            nextRecordMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            throw e;
        } catch (IllegalAccessException e) {
            throw e;
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    /**
     * Writes the item total into the read-only cost field; the Float argument is unboxed, so a
     * null would throw.
     */
    public void setTotalAmount(Float amount) {
        totalItemCost.setAmount(amount.floatValue());
    }

    /**
     * Lets the items side turn assignRotationButton on or off; the button starts disabled.
     */
    public void setAssignRotationButtonEnabled(Boolean enabled) {
        assignRotationButton.setEnabled(enabled.booleanValue());
    }

    /**
     * Same for changeRotationButton, which also starts disabled.
     */
    public void setChangeRotationButtonEnabled(Boolean enabled) {
        changeRotationButton.setEnabled(enabled.booleanValue());
    }

    /**
     * Checks run in a fixed order and stop at the first failure, focusing the offending field and
     * throwing a message for the dialog. A blank combo is detected by index 0, the placeholder.
     * The item count check has no field to focus.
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
        // An empty text check, so a transport cost of 0 typed in passes while a blank field fails.
        if (transportCost.getText().equals("")) {
            transportCost.requestFocus();
            throw new Exception("Please enter the transport cost");
        }
    }

    /**
     * One-time setup: field formats, child panel setup, delete permissions and the three lookup
     * lists, then a full clear. It must run before find or add, because the lookups feed every
     * name-to-ID conversion.
     */
    public void init() {
        purchaseOrderNumber.setFormatStyle((byte) 0);
        totalItemCost.setAmountFormat(Params.noCurrencyAmountFormat);
        palletCost.setAmountFormat(Params.noCurrencyAmountFormat);
        transportCost.setAmountFormat(Params.noCurrencyAmountFormat);
        supplierCurrencyExchangeRate.setAmountFormat(Params.exchangeRateFormat);
        shippingCoCurrencyExchangeRate.setAmountFormat(Params.exchangeRateFormat);
        incidents.init();
        items.init();
        try {
            // The same permission drives both delete buttons; if the check throws, the message is
            // shown and the buttons keep their current state.
            boolean deleteEnabled = Params.deleteRecordsEnabled();
            deleteIncidentButton.setEnabled(deleteEnabled);
            deleteItemButton.setEnabled(deleteEnabled);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        // One try covers the three lookups, so a database error loading suppliers leaves shipping
        // companies and warehouses unloaded, yet clear still runs afterwards.
        try {
            getSuppliers();
            getShippingCompanies();
            getWarehouses();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        clear();
        purchaseOrderNumber.requestFocus();
    }

    /**
     * Resets every field and both child panels. purchaseOrderID is zeroed before the combos are
     * reset, so a warehouse listener that fires finds no stored row. The blank warehouse's ID 0
     * then matches that default, so no order number is generated.
     */
    public void clear() {
        purchaseOrderID = 0;
        previous.setEnabled(false);
        next.setEnabled(false);
        purchaseOrderNumber.setText("");
        // Selecting index 0 fires the listeners when the index changes, which clears the currency
        // labels through setSupplier and setShippingCompany and sends ID 0 to the items panel.
        supplierName.setSelectedIndex(0);
        shippingCompanyName.setSelectedIndex(0);
        warehouseName.setSelectedIndex(0);
        anomaly.setSelected(false);
        warehouseReference.setText("");
        // Each setter is wrapped on its own so a failing field cannot stop the rest of the reset;
        // the same holds for the amounts and document dates below.
        try {
            placedWithSupplierDate.setSelectedDate(null);
        } catch (Exception e) {
        }
        try {
            collectedByShippingCoDate.setSelectedDate(null);
        } catch (Exception e) {
        }
        try {
            expectedDeliveryDate.setSelectedDate(null);
        } catch (Exception e) {
        }
        try {
            deliveredToWarehouseDate.setSelectedDate(null);
        } catch (Exception e) {
        }
        try {
            landedAtWarehouseDate.setSelectedDate(null);
        } catch (Exception e) {
        }
        try {
            totalItemCost.setAmount("");
        } catch (Exception e) {
        }
        totalItemCostCcy.setText("");
        try {
            palletCost.setAmount("");
        } catch (Exception e) {
        }
        palletCostCcy.setText("");
        try {
            transportCost.setAmount("");
        } catch (Exception e) {
        }
        transportCostCcy.setText("");
        try {
            orderDate.setSelectedDate(null);
        } catch (Exception e) {
        }
        try {
            transportDate.setSelectedDate(null);
        } catch (Exception e) {
        }
        try {
            goodsInDate.setSelectedDate(null);
        } catch (Exception e) {
        }
        notes.setText("");
        incidents.clear();
        items.clear();
        // Makes modified compare against empty defaults until the next find or save.
        foundPurchaseOrder = false;
        purchaseOrderNumber.requestFocus();
    }

    /**
     * Clears first so nothing from the previous order survives when the new ID has no row, then
     * sets the ID and the navigation buttons before loading.
     */
    public void find(long purchaseOrderID, boolean enablePrevious, boolean enableNext) throws Exception {
        clear();
        this.purchaseOrderID = purchaseOrderID;
        previous.setEnabled(enablePrevious);
        next.setEnabled(enableNext);
        find();
    }

    /**
     * Loads the row for purchaseOrderID into the fields, then loads the incidents and items, then
     * sets the currency labels. When no row exists the form keeps what it held and
     * foundPurchaseOrder stays false. Through the other find overload, that form is a cleared one.
     */
    public void find() throws Exception {
        finding = true;
        foundPurchaseOrder = false;
        String query = " select tblPOSPurchaseOrder.PurchaseOrderNumber," + "        tblPOSPurchaseOrder.SupplierID," + "        tblPOSPurchaseOrder.ShippingCompanyID," + "        tblPOSPurchaseOrder.WarehouseID," + "\t tblPOSPurchaseOrder.Anomaly," + "        tblPOSPurchaseOrder.WarehouseReference," + "        tblPOSPurchaseOrder.PlacedWithSupplierDate," + "        tblPOSPurchaseOrder.CollectedByShippingCoDate," + "        tblPOSPurchaseOrder.ExpectedDeliveryDate," + "        tblPOSPurchaseOrder.DeliveredToWarehouseDate," + "        tblPOSPurchaseOrder.LandedAtWarehouseDate," + "        tblPOSPurchaseOrder.SupplierTotalItemCost," + "        tblPOSPurchaseOrder.SupplierPalletCost," + "        tblPOSPurchaseOrder.TransportCost," + "        tblPOSPurchaseOrder.SupplierCurrencyExchangeRate," + "        tblPOSPurchaseOrder.ShippingCoCurrencyExchangeRate," + "        tblPOSPurchaseOrder.OrderDate," + "        tblPOSPurchaseOrder.TransportDate," + "        tblPOSPurchaseOrder.GoodsInDate," + "\t tblPOSPurchaseOrder.Notes" + " from\t tblPOSPurchaseOrder" + " where\t tblPOSPurchaseOrder.ID = " + purchaseOrderID;
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next()) {
                purchaseOrderNumber.setText(resultSet.getString(1));
                int supplierID = resultSet.getInt(2);
                int shippingCompanyID = resultSet.getInt(3);
                int warehouseID = resultSet.getInt(4);
                String anomaly = resultSet.getString(5);
                warehouseReference.setText(resultSet.getString(6));
                placedWithSupplierDate.setSelectedDate(resultSet.getDate(7));
                collectedByShippingCoDate.setSelectedDate(resultSet.getDate(8));
                expectedDeliveryDate.setSelectedDate(resultSet.getDate(9));
                deliveredToWarehouseDate.setSelectedDate(resultSet.getDate(10));
                landedAtWarehouseDate.setSelectedDate(resultSet.getDate(11));
                totalItemCost.setAmount(resultSet.getDouble(12));
                palletCost.setAmount(resultSet.getDouble(13));
                transportCost.setAmount(resultSet.getDouble(14));
                supplierCurrencyExchangeRate.setAmount(resultSet.getDouble(15));
                shippingCoCurrencyExchangeRate.setAmount(resultSet.getDouble(16));
                orderDate.setSelectedDate(resultSet.getDate(17));
                transportDate.setSelectedDate(resultSet.getDate(18));
                goodsInDate.setSelectedDate(resultSet.getDate(19));
                notes.setText(resultSet.getString(20));
                // Stored text may carry padding, so the number, reference and notes are trimmed
                // after loading to match how modified reads them.
                if (!purchaseOrderNumber.getText().equals("")) {
                    purchaseOrderNumber.setText(purchaseOrderNumber.getText().trim());
                }
                if (!warehouseReference.getText().equals("")) {
                    warehouseReference.setText(warehouseReference.getText().trim());
                }
                if (!notes.getText().equals("")) {
                    notes.setText(notes.getText().trim());
                }
                // Names are found through the ID vectors, and an ID missing from the lists yields
                // null. These selections fire the combo listeners, which, with finding set, only
                // pass the IDs to the items panel.
                supplierName.setSelectedItem(getSupplierName(supplierID));
                shippingCompanyName.setSelectedItem(getShippingCompanyName(shippingCompanyID));
                warehouseName.setSelectedItem(getWarehouseName(warehouseID));
                if (anomaly != null && anomaly.equals("T")) {
                    this.anomaly.setSelected(true);
                } else {
                    this.anomaly.setSelected(false);
                }
                // Carets go to the start so long names and notes show their beginning rather than
                // their end.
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
        // Child panels load only for an existing row. The currency labels come last because the
        // listeners skipped them while finding was set.
        if (foundPurchaseOrder == true) {
            try {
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
     * Prefills a new order with a generated number, today's placed date, and the default notes
     * from tblParameters when they are not empty. Errors are shown, not thrown. Fields not listed
     * here keep their current values.
     */
    public void add() {
        try {
            purchaseOrderNumber.setText(createPurchaseOrderNumber());
            placedWithSupplierDate.setSelectedDate(Params.getCurrentDate().getTime());
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        String query = " select POSPurchaseOrderNotes" + " from   tblParameters" + " where  ID = 1";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next()) {
                String posPurchaseOrderNotes = resultSet.getString(1);
                if (posPurchaseOrderNotes != null && !posPurchaseOrderNotes.equals("")) {
                    notes.setText(posPurchaseOrderNotes);
                    notes.setCaretPosition(0);
                }
            }
            resultSet.close();
        } catch (SQLException ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Validates, then decides insert or update by whether a row with purchaseOrderID exists. It
     * writes the order row, has the items panel write its rows with the same ID and the landed
     * date, and then commits. Any failure rolls back and rethrows, so the order and its items are
     * committed together or not at all.
     */
    public long save() throws Exception {
        boolean insert = true;
        try {
            checkMand();
        } catch (Exception me) {
            throw me;
        }
        // A new order has ID 0 or an ID with no row, which leaves insert set.
        String select = "select 0" + " from tblPOSPurchaseOrder" + " where ID = " + purchaseOrderID;
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(select);
            if (resultSet.next()) {
                insert = false;
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        // Text values are passed through SQLStringFormat and wrapped in quotes, or left as null.
        // Concatenating a null String yields the word null, which the statement reads as SQL NULL.
        // Example: empty notes give Notes = null.
        String purchaseOrderNumber = null;
        String anomaly = "'F'";
        String warehouseReference = null;
        String notes = null;
        if (!this.purchaseOrderNumber.getText().equals("")) {
            purchaseOrderNumber = "'" + StringManager.SQLStringFormat(this.purchaseOrderNumber.getText()) + "'";
        }
        if (!this.warehouseReference.getText().equals("")) {
            warehouseReference = "'" + StringManager.SQLStringFormat(this.warehouseReference.getText()) + "'";
        }
        if (!this.notes.getText().equals("")) {
            notes = "'" + StringManager.SQLStringFormat(this.notes.getText()) + "'";
        }
        if (this.anomaly.isSelected()) {
            anomaly = "'T'";
        }
        // Each picker's date goes through a LightDateField set to the shared date formats, so
        // getDBDate yields the database form of the date used in the statement.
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
        if (insert == true) {
            try {
                // The new ID comes from IDGenerator before the insert is built; purchaseOrderID
                // keeps it afterwards, so later saves update this row.
                purchaseOrderID = IDGenerator.getID("tblPOSPurchaseOrder", "ID");
            } catch (Exception ex) {
                throw ex;
            }
            saveStatement = " insert into tblPOSPurchaseOrder" + "\t(ID," + "\t PurchaseOrderNumber," + "    SupplierID," + "    ShippingCompanyID," + "    WarehouseID," + "    Anomaly," + "    WarehouseReference," + "    PlacedWithSupplierDate," + "    CollectedByShippingCoDate," + "    ExpectedDeliveryDate," + "    DeliveredToWarehouseDate," + "    LandedAtWarehouseDate," + "\t SupplierTotalItemCost," + "\t SupplierPalletCost," + "\t TransportCost," + "\t SupplierCurrencyExchangeRate," + "\t ShippingCoCurrencyExchangeRate," + "    OrderDate," + "    TransportDate," + "    GoodsInDate," + "\t Notes)" + " values (" + purchaseOrderID + "," + purchaseOrderNumber + "," + getSupplierID((String) supplierName.getSelectedItem()) + "," + getShippingCompanyID((String) shippingCompanyName.getSelectedItem()) + "," + getWarehouseID((String) warehouseName.getSelectedItem()) + "," + anomaly + "," + warehouseReference + "," + placedWithSupplierDate.getDBDate() + "," + collectedByShippingCoDate.getDBDate() + "," + expectedDeliveryDate.getDBDate() + "," + deliveredToWarehouseDate.getDBDate() + "," + landedAtWarehouseDate.getDBDate() + "," + totalItemCost.getAmount() + "," + palletCost.getAmount() + "," + transportCost.getAmount() + "," + supplierCurrencyExchangeRate.getAmount() + "," + shippingCoCurrencyExchangeRate.getAmount() + "," + orderDate.getDBDate() + "," + transportDate.getDBDate() + "," + goodsInDate.getDBDate() + "," + notes + ")";
        } else {
            saveStatement = " update tblPOSPurchaseOrder set" + "    PurchaseOrderNumber = " + purchaseOrderNumber + "," + "        SupplierID = " + getSupplierID((String) supplierName.getSelectedItem()) + "," + "        ShippingCompanyID = " + getShippingCompanyID((String) shippingCompanyName.getSelectedItem()) + "," + "        WarehouseID = " + getWarehouseID((String) warehouseName.getSelectedItem()) + "," + "        Anomaly = " + anomaly + "," + "        WarehouseReference = " + warehouseReference + "," + "        PlacedWithSupplierDate = " + placedWithSupplierDate.getDBDate() + "," + "        CollectedByShippingCoDate = " + collectedByShippingCoDate.getDBDate() + "," + "        ExpectedDeliveryDate = " + expectedDeliveryDate.getDBDate() + "," + "        DeliveredToWarehouseDate = " + deliveredToWarehouseDate.getDBDate() + "," + "        LandedAtWarehouseDate = " + landedAtWarehouseDate.getDBDate() + "," + "\t     SupplierTotalItemCost = " + totalItemCost.getAmount() + "," + "\t     SupplierPalletCost = " + palletCost.getAmount() + "," + "\t     TransportCost = " + transportCost.getAmount() + "," + "\t     SupplierCurrencyExchangeRate = " + supplierCurrencyExchangeRate.getAmount() + "," + "\t     ShippingCoCurrencyExchangeRate = " + shippingCoCurrencyExchangeRate.getAmount() + "," + "        OrderDate = " + orderDate.getDBDate() + "," + "        TransportDate = " + transportDate.getDBDate() + "," + "        GoodsInDate = " + goodsInDate.getDBDate() + "," + "\t     Notes = " + notes + " where  ID = " + purchaseOrderID;
        }
        try {
            Params.db_statement.executeUpdate(saveStatement);
            // Items are written before the commit, in the same unit of work, and receive the order
            // ID and the landed date field.
            items.save(purchaseOrderID, landedAtWarehouseDate);
            Params.db.commit();
        } catch (SQLException ex) {
            // Any failure after the write rolls back first. A rollback error is ignored so the
            // original failure is the one reported.
            try {
                Params.db.rollback();
            } catch (SQLException e) {
            }
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        } catch (Exception ex) {
            try {
                Params.db.rollback();
            } catch (SQLException e) {
            }
            throw ex;
        }
        // From now on modified compares against this saved row.
        foundPurchaseOrder = true;
        return purchaseOrderID;
    }

    /**
     * Builds a baseline and compares it field by field with the screen, then asks both child
     * panels. With a loaded or saved order the baseline is the stored row. Otherwise it is empty
     * strings, zero IDs, zero amounts and empty dates, so any entry on a new form counts as a
     * change.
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
        float totalItemCost = 0;
        float palletCost = 0;
        float transportCost = 0;
        float supplierCurrencyExchangeRate = 0;
        float shippingCoCurrencyExchangeRate = 0;
        LightDateField orderDate = new LightDateField();
        LightDateField transportDate = new LightDateField();
        LightDateField goodsInDate = new LightDateField();
        String notes = "";
        // Baseline dates and screen dates are built with the same formats and compared as text,
        // not as Date objects.
        placedWithSupplierDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        collectedByShippingCoDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        expectedDeliveryDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        deliveredToWarehouseDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        landedAtWarehouseDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        orderDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        transportDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        goodsInDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        // Screen side of each date comparison, converted from the picker the same way save
        // converts it.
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
        if (foundPurchaseOrder == true) {
            String query = " select PurchaseOrderNumber," + "        SupplierID," + "        ShippingCompanyID," + "        WarehouseID," + "\t     Anomaly," + "        WarehouseReference," + "        PlacedWithSupplierDate," + "        CollectedByShippingCoDate," + "        ExpectedDeliveryDate," + "        DeliveredToWarehouseDate," + "        LandedAtWarehouseDate," + "        SupplierTotalItemCost," + "        SupplierPalletCost," + "        TransportCost," + "        SupplierCurrencyExchangeRate," + "        ShippingCoCurrencyExchangeRate," + "        OrderDate," + "        TransportDate," + "        GoodsInDate," + "\t     Notes" + " from   tblPOSPurchaseOrder" + " where  ID = " + purchaseOrderID;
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
                    palletCost = resultSet.getFloat(13);
                    transportCost = resultSet.getFloat(14);
                    supplierCurrencyExchangeRate = resultSet.getFloat(15);
                    shippingCoCurrencyExchangeRate = resultSet.getFloat(16);
                    orderDate.setDate(resultSet.getDate(17));
                    transportDate.setDate(resultSet.getDate(18));
                    goodsInDate.setDate(resultSet.getDate(19));
                    notes = resultSet.getString(20);
                    // Null columns become empty strings so the equals calls below cannot fail on a
                    // missing value.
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
                    if (anomalyStr != null && anomalyStr.equals("T")) {
                        anomaly = true;
                    }
                }
                resultSet.close();
            } catch (Exception ex) {
                return false;
            }
        }
        if (!purchaseOrderNumber.equals(this.purchaseOrderNumber.getText().trim())) {
            modifiedFlag = true;
        }
        // Combo selections are compared as IDs, so the blank entry equals a stored ID of 0.
        if (supplierID != getSupplierID((String) supplierName.getSelectedItem())) {
            modifiedFlag = true;
        }
        if (shippingCompanyID != getShippingCompanyID((String) shippingCompanyName.getSelectedItem())) {
            modifiedFlag = true;
        }
        if (warehouseID != getWarehouseID((String) warehouseName.getSelectedItem())) {
            modifiedFlag = true;
        }
        if (anomaly != this.anomaly.isSelected()) {
            modifiedFlag = true;
        }
        if (!warehouseReference.equals(this.warehouseReference.getText())) {
            modifiedFlag = true;
        }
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
        // Stored costs are compared with the screen value rounded to two places. Example: 12.499
        // on screen against a stored 12.5 counts as equal. The exchange rates below are compared
        // without rounding.
        if (totalItemCost != (float) Params.round(this.totalItemCost.getAmount(), 2)) {
            modifiedFlag = true;
        }
        if (palletCost != (float) Params.round(this.palletCost.getAmount(), 2)) {
            modifiedFlag = true;
        }
        if (transportCost != (float) Params.round(this.transportCost.getAmount(), 2)) {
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
        // Changes in either child panel also count, so an edited item row alone triggers the save
        // prompt.
        if (incidents.modified() == true) {
            modifiedFlag = true;
        }
        if (items.modified() == true) {
            modifiedFlag = true;
        }
        return modifiedFlag;
    }

    /**
     * Overrides the panel's own method and attaches the listener to every input component and both
     * child panels instead. Key events from any field then reach the caller, but the panel itself
     * never gets the listener.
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
        palletCost.addKeyListener(l);
        transportCost.addKeyListener(l);
        totalItemCostCcy.addKeyListener(l);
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
     * Deletes an order and its dependants, child rows first: the items of each incident, the
     * incidents, the order's item rows, then the order. One commit follows. Any failure rolls back
     * and is rethrown, with SQL errors carrying state and code.
     */
    public static void deletePOSPurchaseOrder(long purchaseOrderID) throws Exception {
        String query = "";
        String delete = "";
        String purchaseOrderNumber = "";
        try {
            query = " select PurchaseOrderNumber" + " from   tblPOSPurchaseOrder" + " where  ID = " + purchaseOrderID;
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next()) {
                purchaseOrderNumber = resultSet.getString(1);
                if (purchaseOrderNumber != null) {
                    purchaseOrderNumber = purchaseOrderNumber.trim();
                }
            }
            resultSet.close();
            // Incident IDs are collected before any delete runs, because executeUpdate on the same
            // Params.db_statement would close the result set still being read.
            Vector<Long> incidentIDs = new Vector<Long>();
            query = " select ID" + " from   tblOrderIncident" + " where  POSPurchaseOrderID = " + purchaseOrderID;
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
            // Order items and then the order row go last, after everything referring to the order
            // has been removed.
            delete = " delete from tblPOSPurchaseOrderItem where  PurchaseOrderID = " + purchaseOrderID;
            Params.db_statement.executeUpdate(delete);
            delete = " delete from tblPOSPurchaseOrder where  ID = " + purchaseOrderID;
            Params.db_statement.executeUpdate(delete);
            Params.db.commit();
        } catch (SQLException ex) {
            try {
                Params.db.rollback();
            } catch (SQLException e) {
            }
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        } catch (Exception ex) {
            try {
                Params.db.rollback();
            } catch (SQLException e) {
            }
            throw ex;
        }
    }

    /**
     * Returns keyboard focus to this panel once a dialog opened from it has closed.
     */
    public void dialogClosed() {
        this.requestFocus();
    }

    /**
     * Current text of the number field as shown, which may be unsaved.
     */
    public String getPurchaseOrderNumber() {
        return purchaseOrderNumber.getText();
    }

    /**
     * Placed date formatted the way the screen formats dates, through a throwaway LightDateField.
     */
    public String getPlacedWithSupplierDate() {
        LightDateField placedWithSupplierDate = new LightDateField();
        placedWithSupplierDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        placedWithSupplierDate.setDate(this.placedWithSupplierDate.getSelectedDate());
        return placedWithSupplierDate.getText();
    }

    /**
     * Selected supplier name as shown; the blank placeholder gives an empty string.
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
     * Expected delivery date formatted with the shared display format through a throwaway
     * LightDateField.
     */
    public String getExpectedDeliveryDate() {
        LightDateField expectedDeliveryDate = new LightDateField();
        expectedDeliveryDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        expectedDeliveryDate.setDate(this.expectedDeliveryDate.getSelectedDate());
        return expectedDeliveryDate.getText();
    }

    /**
     * True when the delivered-to-warehouse picker holds any date, whether saved or not.
     */
    public boolean getDelivered() {
        boolean delivered = false;
        if (deliveredToWarehouseDate.getSelectedDate() != null) {
            delivered = true;
        }
        return delivered;
    }
}
