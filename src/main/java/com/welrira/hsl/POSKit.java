/*
 * Edits one point-of-sale kit row in tblPOSKit (brand, name, sales rep, kit code, expiry date,
 * prices and active flag), with a POSKitItems child panel holding the kit's items. The owner calls
 * init() once to load the brand and user lookup lists and blank the form, then find(id, ...) to
 * load a record; save() writes the header by update or insert, saves the items and commits them as
 * one transaction, and modified() compares the screen against the stored row. The save and
 * navigation buttons reach back to the owner object through reflection. Combo text is mapped to
 * database keys through two pairs of parallel vectors, and the finding flag stops kit-code
 * regeneration while find() fills the combos.
 */
package com.welrira.hsl;

import com.moyosoft.connector.ms.outlook.Outlook;
import com.welrira.textfields.AmountField;
import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.io.File;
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
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.jdesktop.jdic.desktop.Message;

//---------------------------------------------------------------------------------------------------------------------------

class POSKit extends JPanel {

    //******************************************************************************************************************************************************

    //  FIELDS
    private Object parent;
    /**
     * Owner window for every message and confirmation dialog this panel shows.
     */
    private JFrame parentFrame;
    private boolean showNavigation; // true = show next and previous buttons
    /**
     * Key of the tblPOSKit row on screen. clear() sets it to 0, find(long, ...) sets it, and
     * save() replaces it with a new ID from IDGenerator when no row with this ID exists.
     */
    private long posKitID;
    private JButton previous = new JButton(Images.upIcon);
    private JButton next = new JButton(Images.downIcon);
    /**
     * Filled by getBrands() with the brand names; index 0 is the blank placeholder, which
     * checkMand() and createPOSKitCode() treat as "no brand chosen".
     */
    private AutoCompleteComboBox brand = new AutoCompleteComboBox(new Vector());
    private TextField name = new TextField(40);
    private AutoCompleteComboBox salesRep = new AutoCompleteComboBox(new Vector());
    private FormattedTextField kitCode = new FormattedTextField(10);
    /**
     * Holds the total as an amount and does the formatting; it is not placed on screen, and
     * totalPriceStr shows a copy of its text.
     */
    private AmountField totalPrice = new AmountField(7);
    private TextField totalPriceStr = new TextField(6);
    private AmountField postagePrice = new AmountField(7);
    /**
     * Built in setupPanel() as a subclass that completes partly typed dates.
     */
    private JDatePicker expiryDate;
    private JCheckBox active = new JCheckBox(" Active", false);
    /**
     * Child panel for the kit's items. It is created before setupPanel() because setupItemsPanel()
     * adds it, and it is loaded and saved with posKitID.
     */
    private POSKitItems items;
    /**
     * True while find() copies a stored row into the controls, so the combo listeners do not treat
     * that loading as a user change and rebuild the kit code.
     */
    private boolean finding = false;
    /**
     * True when posKitID matches a stored row: set by a successful find() and by save(), cleared
     * by clear(). modified() reads the database only when it is true; otherwise it compares the
     * form against blanks and zeros.
     */
    private boolean foundPOSKit = false;
    private JButton deleteItemButton = new JButton(Images.deleteIcon);
    /**
     * brandIDs and brandNames are parallel: the same index pairs a brand's ID with its name.
     * Element 0 is always the placeholder pair 0 and "", matching the blank first entry of the
     * brand combo.
     */
    private Vector<Integer> brandIDs = new Vector<Integer>();
    private Vector<String> brandNames = new Vector<String>();
    /**
     * userIDs and userNames are parallel in the same way; element 0 is the placeholder pair "" and
     * "". tblPOSKit.SalesRep stores the ID, while the combo shows the name.
     */
    private Vector<String> userIDs = new Vector<String>();
    private Vector<String> userNames = new Vector<String>();
    /**
     * Last selection index the brand listeners have handled. Both the action listener and the item
     * listener fire for one selection, and whichever runs first updates this index, so the other
     * sees no change and does not repeat the database check.
     */
    private int currentBrandIndex = 0;
    /**
     * Same role as currentBrandIndex for the sales rep combo's two listeners.
     */
    private int currentSalesRepIndex = 0;

    //******************************************************************************************************************************************************

    //  CONSTRUCTOR
    /**
     * Creates a new <b>POSKit</b> dialog panel.
     *
     * @param parentFrame   a reference to the parent's JFrame object.
     * @param parent        a reference to the parent of the panel.
     * @param showNavigation true = show next and previous buttons.
     */

    POSKit(Object parent, JFrame parentFrame, boolean showNavigation) {

        // parent must expose public no-argument actionSave, previousRecord and nextRecord methods,
        // because they are looked up on it by reflection.
        this.parent = parent;
        this.parentFrame = parentFrame;
        this.showNavigation = showNavigation;
        // items must exist before setupPanel(), which places it in the items area.
        items = new POSKitItems(this, this.parentFrame);
        setupPanel();

    } // POSKit()

    //******************************************************************************************************************************************************

    //  METHODS
    private void setupPanel() {
        /**
         * Sets up this <b>POSKit</b> panel.
         */

        // navigation buttons
        previous.setPreferredSize(new Dimension(22,22));
        // Both sizes are fixed so FlowLayout keeps the icon button square at 22 by 22.
        previous.setMaximumSize(new Dimension(22,22));
        previous.setToolTipText("Previous record");
        previous.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    // Choosing No in the save prompt skips the save, and navigation goes ahead.
                    // Cancel or a failed save stops the move.
                    if (modified()) {
                        int option = JOptionPane.showConfirmDialog(parentFrame, "Do you want to save the changes made", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (option == JOptionPane.YES_OPTION) {
                            // Saving goes through the owner's actionSave(); if it throws, the
                            // catch below shows the message and the move does not happen.
                            actionSave();
                        } else if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION) {
                            return;
                        }
                    }
                    // The owner decides which record comes next and loads it, usually by calling
                    // find(long, boolean, boolean) on this panel.
                    previousRecord();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            } // actionPerformed()
        }); // previous.addActionListener()

        next.setPreferredSize(new Dimension(22,22));
        next.setMaximumSize(new Dimension(22,22));
        next.setToolTipText("Next record");
        // Mirrors the previous button: the same save prompt, then a move forwards.
        next.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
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
            } // actionPerformed()
        }); // next.addActionListener()

        // Editable so that typing autocompletes against the brand list supplied in getBrands().
        brand.setEditable(true);
        brand.setBackground(Color.white);
        brand.setStrict(true);
        // When the chosen brand differs from the BrandID stored for posKitID, the kit code is
        // rebuilt. For example, with stored BrandID 5, choosing brand ID 7 rebuilds the code,
        // while choosing the brand with ID 5 again leaves the current text alone. For a new kit
        // there is no row, so id stays 0: any non-blank brand rebuilds the code, and the blank
        // entry maps to 0 and does not.
        brand.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                if (brand.getSelectedIndex() != currentBrandIndex) {
                    currentBrandIndex = brand.getSelectedIndex();
                    if (!finding) {
                        try {
                            // retrieve original brandID
                            int id = 0;
                            String query = " select BrandID"
                                         + " from   tblPOSKit"
                                         + " where  ID = " + posKitID;
                            ResultSet resultSet = Params.db_statement.executeQuery(query);
                            if (resultSet.next()) {
                                id = resultSet.getInt(1);
                            }
                            resultSet.close();
                            // if brand has been changed
                            if (id != getBrandID((String)brand.getSelectedItem())) {
                                kitCode.setText(createPOSKitCode());
                            }
                        } catch (SQLException ex) {
                            JOptionPane.showMessageDialog(parentFrame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
                        } catch (Exception ex) {
                            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            } // actionPerformed()
        }); // brand.addActionListener()
        // Same check as the action listener, run only on SELECTED events so that the DESELECTED
        // event of the old item is ignored.
        brand.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ie) {
                if (ie.getStateChange() == ItemEvent.SELECTED) {
                    if (brand.getSelectedIndex() != currentBrandIndex) {
                        currentBrandIndex = brand.getSelectedIndex();
                        if (!finding) {
                            try {
                                // retrieve original brandID
                                int id = 0;
                                String query = " select BrandID"
                                             + " from   tblPOSKit"
                                             + " where  ID = " + posKitID;
                                ResultSet resultSet = Params.db_statement.executeQuery(query);
                                if (resultSet.next()) {
                                    id = resultSet.getInt(1);
                                }
                                resultSet.close();
                                // if brand has been changed
                                if (id != getBrandID((String)brand.getSelectedItem())) {
                                    kitCode.setText(createPOSKitCode());
                                }
                            } catch (SQLException ex) {
                                JOptionPane.showMessageDialog(parentFrame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
                            } catch (Exception ex) {
                                JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                            }
                        }
                    }
                }
            } // itemStateChanged()
        }); // brand.addItemListener()

        salesRep.setEditable(true);
        salesRep.setBackground(Color.white);
        salesRep.setStrict(true);
        // When the chosen rep's user ID differs from the stored SalesRep, the kit code is rebuilt.
        // A NULL stored rep becomes "", which equals getUserID of the blank entry. So for a new
        // kit, choosing the blank rep does nothing, and choosing any named rep rebuilds the code.
        salesRep.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                if (salesRep.getSelectedIndex() != currentSalesRepIndex) {
                    currentSalesRepIndex = salesRep.getSelectedIndex();
                    if (!finding) {
                        try {
                            // retrieve original sales rep
                            String id = "";
                            String query = " select SalesRep"
                                         + " from   tblPOSKit"
                                         + " where  ID = " + posKitID;
                            ResultSet resultSet = Params.db_statement.executeQuery(query);
                            if (resultSet.next()) {
                                id = resultSet.getString(1);
                                if (id != null) {
                                    id = id.trim();
                                } else {
                                    id = "";
                                }
                            }
                            resultSet.close();
                            // if sales rep has been changed
                            if (!id.equals(getUserID((String)salesRep.getSelectedItem()))) {
                                kitCode.setText(createPOSKitCode());
                            }
                        } catch (SQLException ex) {
                            JOptionPane.showMessageDialog(parentFrame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
                        } catch (Exception ex) {
                            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            } // actionPerformed()
        }); // salesRep.addActionListener()
        // Same check as the sales rep action listener, limited to SELECTED events.
        salesRep.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ie) {
                if (ie.getStateChange() == ItemEvent.SELECTED) {
                    if (salesRep.getSelectedIndex() != currentSalesRepIndex) {
                        currentSalesRepIndex = salesRep.getSelectedIndex();
                        if (!finding) {
                            try {
                                // retrieve original sales rep
                                String id = "";
                                String query = " select SalesRep"
                                             + " from   tblPOSKit"
                                             + " where  ID = " + posKitID;
                                ResultSet resultSet = Params.db_statement.executeQuery(query);
                                if (resultSet.next()) {
                                    id = resultSet.getString(1);
                                    if (id != null) {
                                        id = id.trim();
                                    } else {
                                        id = "";
                                    }
                                }
                                resultSet.close();
                                // if sales rep has been changed
                                if (!id.equals(getUserID((String)salesRep.getSelectedItem()))) {
                                    kitCode.setText(createPOSKitCode());
                                }
                            } catch (SQLException ex) {
                                JOptionPane.showMessageDialog(parentFrame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
                            } catch (Exception ex) {
                                JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                            }
                        }
                    }
                }
            } // itemStateChanged()
        }); // salesRep.addItemListener()

        // Read-only copy of totalPrice's formatted text; setTotalPrice(), find() and clear() keep
        // it in step.
        totalPriceStr.setEditable(false);
        totalPriceStr.setHorizontalAlignment(SwingConstants.RIGHT);

        // Before the picker commits typed text, a month or year left unset is filled from
        // Params.getCurrentDate(). Typing only a day, such as 15, therefore gives the 15th of the
        // current month and year. If the current date cannot be read, the part stays unset and the
        // picker handles it.
        expiryDate = new JDatePicker() {
            public void commitEdit() {
                if (!dateModel.isSet(Calendar.MONTH)) {
                    try {
                        dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
                    } catch (Exception ex) {}
                }
                if (!dateModel.isSet(Calendar.YEAR)) {
                    try {
                        dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
                    } catch (Exception ex) {}
                }
                super.commitEdit();
            }
        };
        expiryDate.setPreferredSize(new Dimension(100, 20));
        expiryDate.setEditable(true);

        // create sub-panels
        // row 1
        JPanel navigationPanel = new JPanel();
        // Right-aligned so the arrows sit at the end of the brand and name row.
        navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        navigationPanel.add(previous);
        navigationPanel.add(next);
        navigationPanel.setBorder(new EmptyBorder(0,10,0,0));

        // Caption rows use FlowLayout with zero gaps and runs of spaces as spacers, so each
        // caption sits above its field in the row below. Resizing a field means re-spacing these
        // labels.
        JPanel row0Panel = new JPanel();
        row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row0Panel.add(new JLabel("Brand:"));
        row0Panel.add(new JLabel("                                                         "));
        row0Panel.add(new JLabel("Name:"));
        row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

        JPanel row1Panel = new JPanel();
        row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        row1Panel.add(brand);
        row1Panel.add(name);
        // The arrows are added only when the panel was built with showNavigation true, even though
        // clear() and find(long, ...) set their enabled state either way.
        if (showNavigation) {
            row1Panel.add(navigationPanel);
        }

        // row 2
        JPanel row2Panel = new JPanel();
        row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row2Panel.add(new JLabel("Sales rep:"));
        row2Panel.add(new JLabel("                    "));
        row2Panel.add(new JLabel("Kit code:"));
        row2Panel.add(new JLabel("                        "));
        row2Panel.add(new JLabel("Expiry date:"));
        row2Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

        // row 3
        JPanel row3Panel = new JPanel();
        row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        row3Panel.add(salesRep);
        row3Panel.add(kitCode);
        row3Panel.add(expiryDate);

        // row 4
        JPanel row4Panel = new JPanel();
        row4Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row4Panel.add(new JLabel("Total price:"));
        row4Panel.add(new JLabel("     "));
        row4Panel.add(new JLabel("Postage price:"));
        row4Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

        // row 5
        JPanel row5Panel = new JPanel();
        row5Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        row5Panel.add(totalPriceStr);
        row5Panel.add(postagePrice);
        row5Panel.add(new JLabel("     "));
        row5Panel.add(active);

        // add to box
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

        // details panel
        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new BorderLayout());
        detailsPanel.add(titlePanel, BorderLayout.NORTH);

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());

        topPanel.add(detailsPanel, BorderLayout.NORTH);

        // The header sits in NORTH at its preferred height, and the items area takes CENTER, so it
        // receives all extra space when the window grows.
        setLayout(new BorderLayout(0,10));
        add(topPanel, BorderLayout.NORTH);
        add(setupItemsPanel(), BorderLayout.CENTER);

        setBorder(new EmptyBorder(5,5,5,5));
    }

    /**
     * Builds the items area: item add and delete buttons, which act only on the items panel, and
     * preview, print and email buttons, which first save the whole kit through the owner so the
     * report reads stored data. If that save throws, the report step is skipped and the error is
     * shown.
     */
    private JPanel setupItemsPanel() {
        /**
         * Sets up the panel containing the items.
         */

        JButton addItemButton = new JButton(Images.addIcon);
        addItemButton.setMaximumSize(new Dimension(22, 22));
        addItemButton.setPreferredSize(new Dimension(22, 22));
        addItemButton.setToolTipText("Add record");
        addItemButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // Adding or deleting an item changes only the items panel; nothing reaches the
                    // database until save() calls items.save().
                    items.add();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            } // actionPerformed()
        });

        // Kept as a field because init() enables or disables it from
        // Params.deleteRecordsEnabled().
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
            } // actionPerformed()
        });

        JButton preview = new JButton(Images.previewIcon);
        preview.setPreferredSize(new Dimension(21, 21));
        preview.setToolTipText("Preview the POS kit");
        preview.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    // The report is built from posKitID, so a new kit gets its ID and rows here
                    // before preview() runs.
                    actionSave();
                    preview();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            } // actionPerformed()
        });

        JButton print = new JButton(Images.printIcon);
        print.setPreferredSize(new Dimension(21, 21));
        print.setToolTipText("Print the POS kit");
        print.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    actionSave();
                    print();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            } // actionPerformed()
        });

        JButton email = new JButton(Images.emailIcon);
        email.setPreferredSize(new Dimension(21, 21));
        email.setToolTipText("Email the POS kit");
        email.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    actionSave();
                    email();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            } // actionPerformed()
        });

        // buttonPanel used to hold the add item button etc.
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
        buttonPanel.add(addItemButton);
        buttonPanel.add(deleteItemButton);
        buttonPanel.add(new JLabel("     "));
        buttonPanel.add(preview);
        buttonPanel.add(print);
        buttonPanel.add(email);

        JPanel itemsPanel = new JPanel();
        itemsPanel.setLayout(new BorderLayout(0,5));
        itemsPanel.add(buttonPanel, BorderLayout.NORTH);
        itemsPanel.add(items, BorderLayout.CENTER);
        TitledBorder itemsBorder = new TitledBorder(" Item(s) ");
        itemsBorder.setTitleColor(Params.titleColour);
        itemsBorder.setTitleFont(Params.titleFont);
        // The compound border puts 5 pixels of padding inside the titled frame.
        itemsPanel.setBorder(new CompoundBorder(itemsBorder, new javax.swing.border.EmptyBorder(5,5,5,5)));

        return itemsPanel;

    } // setupItemsPanel()

    /**
     * Looks up a public no-argument actionSave on the parent object's class and invokes it; null
     * parameter types and arguments mean no arguments in Java reflection. getMethod finds only
     * public methods, so a non-public owner method gives NoSuchMethodException. When the owner's
     * method throws, the InvocationTargetException is unwrapped so callers see the owner's own
     * message.
     */
    public void actionSave() throws Exception {
        /**
         * Calls the parent's actionSave method via reflection.
         */

        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            java.lang.reflect.Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
            actionSaveMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException ex) {
            throw ex;
        } catch (IllegalAccessException ex) {
            throw ex;
        } catch (java.lang.reflect.InvocationTargetException ex) {
            throw (Exception)(ex.getCause());
        }
    } // actionSave()

    /**
     * Same reflective call as actionSave(), for the owner's previousRecord().
     */
    private void previousRecord() throws Exception {
        /**
         * Calls the parent's previousRecord method via reflection.
         */

        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            java.lang.reflect.Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);
            previousRecordMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException ex) {
            throw ex;
        } catch (IllegalAccessException ex) {
            throw ex;
        } catch (java.lang.reflect.InvocationTargetException ex) {
            throw (Exception)(ex.getCause());
        }

    } // previousRecord()

    /**
     * Same reflective call as actionSave(), for the owner's nextRecord().
     */
    private void nextRecord() throws Exception {
        /**
         * Calls the parent's nextRecord method via reflection.
         */

        try {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            java.lang.reflect.Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);
            nextRecordMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException ex) {
            throw ex;
        } catch (IllegalAccessException ex) {
            throw ex;
        } catch (java.lang.reflect.InvocationTargetException ex) {
            throw (Exception)(ex.getCause());
        }

    } // nextRecord()

    /**
     * Reverse lookup in the parallel brand vectors. indexOf boxes brandID and compares by value.
     * ID 0 gives "" (the placeholder), and an ID not in the list gives null, which leaves the
     * combo without a valid choice in find().
     */
    private String getBrandName(int brandID) {
        /**
         * Gets brand name based on brandID.
         */

        String brandName = null;

        int i = brandIDs.indexOf(brandID);
        if (i >= 0) {
            brandName = brandNames.elementAt(i);
        }

        return brandName;

    } // getBrandName()

    /**
     * Looks up a displayed brand name in brandNames and returns the ID at the same index. A blank,
     * null or unknown name gives 0. If two brands share a name, the first in Name order wins.
     */
    private int getBrandID(String brandName) {
        /**
         * Gets brandID based on brand name.
         */

        Integer brandID = new Integer(0);

        int i = brandNames.indexOf(brandName);
        if (i >= 0) {
            brandID = brandIDs.elementAt(i);
        }

        return brandID;

    } // getBrandID()

    /**
     * Rebuilds both brand vectors, placeholder first and then every tblBrand row in name order, so
     * index n in the combo lines up with index n in brandIDs. A database error is rethrown with
     * its SQL state and vendor code appended.
     */
    private void getBrands() throws Exception {
        /**
         * Fills brand Combo.
         */

        brandIDs.removeAllElements();
        brandNames.removeAllElements();

        brandIDs.addElement(new Integer(0));
        brandNames.addElement("");

        String query = " select ID,"
                     + "\t Name"
                     + " from\t tblBrand"
                     + " order by Name";

        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                int brandID = resultSet.getInt(1);
                String brandName = resultSet.getString(2);
                if (brandName != null) {
                    brandName = brandName.trim();
                }
                brandIDs.addElement(new Integer(brandID));
                brandNames.addElement(brandName);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        // The combo is given its list only after the vectors are complete, keeping combo indexes
        // and vector indexes aligned.
        brand.setDataList(brandNames);
        brand.setPreferredSize(new Dimension(200,20));

    } // getBrands()

    /**
     * A null ID is treated as "", so a kit with no stored rep maps to the placeholder name "". An
     * unknown ID also gives "".
     */
    private String getUserName(String userID) {
        /**
         * Gets user name based on userID.
         */

        String userName = "";

        if (userID == null) {
            userID = "";
        }

        int i = userIDs.indexOf(userID);
        if (i >= 0) {
            userName = userNames.elementAt(i);
        }

        return userName;

    } // getUserName()

    /**
     * A null name (no selection) is treated as "" and maps to the placeholder ID "". An unknown
     * name also gives "". For duplicate display names, the first user in UserName order wins.
     */
    private String getUserID(String userName) {
        /**
         * Gets userID based on user name.
         */

        String userID = "";

        if (userName == null) {
            userName = "";
        }

        int i = userNames.indexOf(userName);
        if (i >= 0) {
            userID = userIDs.elementAt(i);
        }

        return userID;

    } // getUserID()

    /**
     * Rebuilds both user vectors: the placeholder, then every tblUser row in user-name order, with
     * both columns trimmed.
     */
    private void getUsers() throws Exception {
        /**
         * Fills users Combo.
         */

        userIDs.removeAllElements();
        userNames.removeAllElements();

        userIDs.addElement("");
        userNames.addElement("");

        String query = " select UserID,"
                     + "\t UserName"
                     + " from\t tblUser"
                     + " order by UserName";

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
                // A user with no name is listed under their ID, so a user with ID "ABC" and a
                // blank name appears as "ABC" and still maps back to "ABC".
                if ((userName == null || userName.equals("")) && userID != null) {
                    userName = userID;
                }
                userIDs.addElement(userID);
                userNames.addElement(userName);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        salesRep.setDataList(userNames);
        salesRep.setPreferredSize(new Dimension(110,20));

    } // getUsers()

    /**
     * Builds a code from the brand's POSKitPrefix and the rep's initials, then adds a three-digit
     * number one above the highest already stored after that prefix. For example, prefix "HS" and
     * rep "Jane Smith" give "HSJS"; with stored codes HSJS004 and HSJS012A the highest number is
     * 12, giving "HSJS013". With no brand and no rep, the result is "".
     */
    private String createPOSKitCode() throws Exception {
        /**
         * Creates a new POS Kit code.
         */

        String posKitCode = "";

        // Index 0 is the blank placeholder, so only a real brand contributes a prefix; a NULL
        // prefix adds nothing.
        if (brand.getSelectedIndex() > 0) {
            String query = " select POSKitPrefix"
                         + " from\t tblBrand"
                         + " where\t ID = " + getBrandID((String)brand.getSelectedItem());
            try {
                ResultSet resultSet = Params.db_statement3.executeQuery(query);
                if (resultSet.next()) {
                    String posKitPrefix = resultSet.getString(1);
                    if (posKitPrefix != null) {
                        posKitCode = posKitCode + posKitPrefix.trim();
                    }
                }
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
        }

        if (salesRep.getSelectedIndex() > 0) {
            // get sales rep initials
            String salesRepInitials = ((String)salesRep.getSelectedItem()).substring(0,1);
            int idx = ((String)salesRep.getSelectedItem()).indexOf(" ");
            if (idx > 0) {
                salesRepInitials = salesRepInitials + ((String)salesRep.getSelectedItem()).substring(idx+1, idx+2);
            }
            posKitCode = posKitCode + salesRepInitials;
        }

        if (!posKitCode.equals("")) {
            // find the highest existing sequence number for this prefix and increment by 1 to get the new one
            int sequence = 0;
            String query = " select KitCode"
                         + " from   tblPOSKit"
                         + " where  KitCode like '" + StringManager.SQLStringFormat(posKitCode) + "%'";
            try {
                ResultSet resultSet = Params.db_statement3.executeQuery(query);
                while (resultSet.next()) {
                    String num = resultSet.getString(1);
                    // Codes equal to the bare prefix carry no number and are skipped.
                    if (num.length() > posKitCode.length()) {
                        num = num.substring(posKitCode.length());
                        // One trailing non-digit is dropped, so "012A" after the prefix is read as
                        // 12.
                        if (!Character.isDigit(num.charAt(num.length()-1))) {
                            num = num.substring(0,num.length()-1);
                        }
                        int seqNum = Integer.parseInt(num);
                        if (seqNum > sequence) {
                            sequence = seqNum;
                        }
                    }
                }
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            // The number is left-padded with zeros to three digits: sequence 12 gives "013", and
            // with no matches it gives "001".
            posKitCode = posKitCode + StringManager.padStringLeft("" + (sequence + 1), 3, '0');
        }

        return posKitCode;

    } // createPOSKitCode()

    /**
     * Sends posKitID to the shared report object with mode 2 and no output file; the record must
     * already be saved, which the print button ensures.
     */
    private void print() throws Exception {
        /**
         * Prints POS kit.
         */

        Params.crystalReport.runPOSKitReport(posKitID, 2, "");

    } // print()

    /**
     * Same report call as print(), with mode 1.
     */
    private void preview() throws Exception {
        /**
         * Previews POS kit.
         */

        Params.crystalReport.runPOSKitReport(posKitID, 1, "");

    } // preview()

    /**
     * Exports the kit report to a PDF in the system temp directory, named after the kit name, and
     * adds the file to Params.tempFiles. It then opens a new message: through the Outlook
     * connector when one can be created, otherwise through the desktop mail client.
     */
    private void email() throws Exception {
        /**
         * Emails POS kit.
         */

        String filename = name.getText() + ".pdf";
        File exportFile = new File(System.getProperty("java.io.tmpdir"), filename);
        Params.tempFiles.addElement(exportFile);

        // Mode 4 with a file path writes the report to exportFile, which is later attached to the
        // message.
        Params.crystalReport.runPOSKitReport(posKitID, 4, exportFile.getPath());

        Outlook outlookApplication = null;

        String emailFromName = "";
        String emailFromList = "";

        String emailToList = "";
        String emailCCList = "";
        String emailSubject = "POS Kit: " + name.getText();
        String emailMessage = "";

        int importanceType = 0;

        // check is Outlook is available
        boolean useOutlook = true;
        // Creating the connector and reading the current user is the availability test; any
        // exception here switches to the fallback routes.
        try {
            outlookApplication = new Outlook();
            emailFromName = outlookApplication.getCurrentUser().getName();
            emailFromList = outlookApplication.getCurrentUser().getName();
            outlookApplication.dispose();
        } catch (Exception ex) {
            ex.printStackTrace();
            useOutlook = false;
        }

        if (useOutlook) {
            // The Outlook route attaches the exported PDF and leaves the To and CC lists empty.
            SendEmail.sendOutlookMsg(emailToList, emailCCList, null, emailSubject, emailMessage, exportFile.getPath(), importanceType, null, true);
        } else {
                // The mailto route is used only when the platform supports java.awt.Desktop and
                // Params.useDesktopEmail is set; the mailto URI carries only the subject and body.
                if (Desktop.isDesktopSupported() && Params.useDesktopEmail) {
                    emailSubject = URLEncoder.encode(emailSubject, "UTF-8");
                    emailMessage = URLEncoder.encode(emailMessage, "UTF-8");
                    // URLEncoder turns spaces into "+", which mailto handlers do not read as
                    // spaces, so each "+" is rewritten as %20.
                    emailSubject = StringManager.replaceChar(emailSubject, '+', "%20");
                    emailMessage = StringManager.replaceChar(emailMessage, '+', "%20");
                    URI mailURI = new URI("mailto:" + emailToList
                                        + "?SUBJECT=" + emailSubject
                                        + "&BODY=" + emailMessage);
                    java.awt.Desktop.getDesktop().mail(mailURI);
                } else {
                    // JDIC route: recipients are split on commas and semicolons (an empty list
                    // gives none), and the PDF path goes in as the only attachment.
                    Vector toAddr = new Vector();
                    StringTokenizer t = new StringTokenizer(emailToList, ",;");
                    while (t.hasMoreTokens()) {
                      String emailAddr = t.nextToken();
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

    } // email()

    /**
     * Called from outside this class with a new total. The AmountField formats the value, and its
     * text is copied to the visible read-only field. The total is stored only when save() runs.
     */
    public void setTotalPrice(Float amount) {
        /**
         * Sets the total price.
         */

        totalPrice.setAmount(amount.floatValue());
        totalPriceStr.setText(totalPrice.getText());

    } // setTotalPrice()

    /**
     * Brand is checked before name, and focus moves to the first missing field. The exception
     * message is meant for the caller to show, as the navigation and report buttons do.
     */
    public void checkMand() throws Exception {
        /**
         * Checks that the mandatory fields on this <b>POSKit</b> dialog panel have been entered.
         */

        if (brand.getSelectedIndex() == 0) {
            brand.requestFocus();
            throw new Exception("Please select a brand");
        } else if (name.getText().equals("")) {
            name.requestFocus();
            throw new Exception("Please enter a POS kit name");
        }

    } // checkMand()

    /**
     * Must run once before the panel is used, because find(), modified() and save() depend on the
     * lookup vectors that it loads. Failures in the permission check or the lookups are shown in a
     * dialog rather than thrown, so the panel still opens.
     */
    public void init() {
        /**
         * Performs initial setup of this <b>POSKit</b> dialog panel.  This should be called
         * when the dialog is initially created.
         */

        kitCode.setFormatStyle((byte)0);
        totalPrice.setAmountFormat(Params.amountFormat);
        postagePrice.setAmountFormat(Params.amountFormat);

        items.init();

        try {
            // see if record deletion allowed
            boolean deleteEnabled = Params.deleteRecordsEnabled();
            deleteItemButton.setEnabled(deleteEnabled);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        try {
            getBrands();
            getUsers();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }

        // clear() runs last, after the combos have their lists, so that selecting index 0 has a
        // placeholder entry to select.
        clear();
        name.requestFocus();

    } // init()

    /**
     * Resets the form to a new, unsaved kit. posKitID 0 and foundPOSKit false make the next save()
     * insert a row and make modified() compare against blanks. The navigation arrows stay disabled
     * until find(long, ...) enables them.
     */
    public void clear() {
        /**
         * Clears all fields.
         */

        posKitID = 0;

        previous.setEnabled(false);
        next.setEnabled(false);

        // Because finding is false here, this can run the brand listener. With posKitID 0 no row
        // is found, id stays 0, and the blank entry maps to 0, so the kit code is not rebuilt.
        brand.setSelectedIndex(0);
        name.setText("");
        salesRep.setSelectedIndex(0);
        kitCode.setText("");
        expiryDate.setSelectedDate(null);
        // A failure while blanking an amount is ignored so that clearing always completes.
        try {
            totalPrice.setAmount("");
        } catch (Exception ex) {}
        totalPriceStr.setText(totalPrice.getText());
        try {
            postagePrice.setAmount("");
        } catch (Exception ex) {}
        active.setSelected(false);

        items.clear();
        foundPOSKit = false;

        name.requestFocus();

    } // clear()

    /**
     * Order matters: clear() zeroes posKitID, so the new ID is set only after clearing, and then
     * the arrows take the states chosen by the owner.
     */
    public void find(long posKitID, boolean enablePrevious, boolean enableNext) throws Exception {
        /**
         * Finds the specified <b>POSKit</b>.
         *
         * @param  posKitID      POS kit to locate
         * @param  enablePrevious    set previous record button enabled state
         * @param  enableNext        set next record button enabled state
         * @throws Exception    db error
         */

        clear();

        this.posKitID = posKitID;

        previous.setEnabled(enablePrevious);
        next.setEnabled(enableNext);

        find();

    } // find()

    /**
     * Loads the row for posKitID into the controls, then its items. If no row matches, the
     * controls keep their current values, foundPOSKit stays false and items are not loaded.
     */
    public void find() throws Exception {
        /**
         * Populates the POS kit record panel with record details.
         *
         * @throws Exception    db error
         *
         * @see #find(long posKitID, boolean enablePrevious, boolean enableNext)
         */

        finding = true;
        foundPOSKit = false;

        String query = " select BrandID,"
                     + "        Name,"
                     + "\t SalesRep,"
                     + "\t KitCode,"
                     + "\t ExpiryDate,"
                     + "\t TotalPrice,"
                     + "\t PostagePrice,"
                     + "        Active"
                     + " from\t tblPOSKit"
                     + " where\t ID = " + posKitID;

        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next()) {
                int brandID = resultSet.getInt(1);
                name.setText(resultSet.getString(2));
                String salesRep = resultSet.getString(3);
                kitCode.setText(resultSet.getString(4));
                // A NULL expiry date gives null, which leaves the picker empty.
                expiryDate.setSelectedDate(resultSet.getDate(5));
                // getFloat returns 0 for a NULL column, so missing prices show as zero.
                totalPrice.setAmount(resultSet.getFloat(6));
                postagePrice.setAmount(resultSet.getFloat(7));
                String activeStr = resultSet.getString(8);

                // Name and code are trimmed because modified() trims the stored values before
                // comparing them with the field text; untrimmed text would make an unchanged
                // record count as modified.
                if (!name.getText().equals("")) {
                    name.setText(name.getText().trim());
                }
                if (salesRep != null) {
                    salesRep = salesRep.trim();
                }
                if (!kitCode.getText().equals("")) {
                    kitCode.setText(kitCode.getText().trim());
                }

                totalPriceStr.setText(totalPrice.getText());

                // Stored keys are turned back into display names: an unknown brand ID gives null,
                // and a NULL or unknown rep gives the blank entry.
                brand.setSelectedItem(getBrandName(brandID));
                this.salesRep.setSelectedItem(getUserName(salesRep));

                // Only the exact string "T" means active; NULL or any other value shows as
                // inactive.
                if (activeStr != null && activeStr.equals("T")) {
                    active.setSelected(true);
                } else {
                    active.setSelected(false);
                }

                foundPOSKit = true;
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        if (foundPOSKit) {
            try {
                items.find(posKitID);
            } catch (Exception ex) {
                throw ex;
            }
        }

        finding = false;

        name.requestFocus();

    } // find()

    public void add() {
        /**
         * Does nothing.
         */
    } // add()

    /**
     * Writes the header row and the items in one transaction. It updates the row when one exists
     * for posKitID and otherwise inserts a row under a freshly generated ID. The ID is returned so
     * the owner can track a new kit.
     */
    public long save() throws Exception {
        /**
         * Saves current details to database.
         *
         * @return 	ID allocated to this record
         * @throws 	Exception database error or mandatory details not entered
         */

        boolean exists = false;

        try {
            // Mandatory fields are checked before any database access, so a missing brand or name
            // throws without touching the database.
            checkMand();
        } catch (Exception me) {
            throw me;
        }

        // The existence test decides between update and insert: after clear(), posKitID 0 normally
        // matches no row, so the kit is inserted.
        String select = "select 0 from tblPOSKit where ID = " + posKitID;
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(select);
            if (resultSet.next()) {
                exists = true;
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        // These locals shadow the fields of the same names and hold ready-made SQL literal text. A
        // field left blank stays null, which concatenation writes as the SQL keyword null, so an
        // empty kit code is stored as NULL. The controls are reached through this.
        String name = null;
        String salesRep = null;
        String kitCode = null;
        String active = "'F'";

        // A LightDateField converts the picker's date into the literal form set by
        // Params.dateDBFormat for the statement.
        LightDateField expiryDate = new LightDateField();
        expiryDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        expiryDate.setDate(this.expiryDate.getSelectedDate());

        // escape any enclosed apostrophes
        if (!this.name.getText().equals("")) {
            name = "'" + StringManager.SQLStringFormat(this.name.getText()) + "'";
        }
        // The rep is stored by user ID, not by display name; the blank entry gives NULL.
        if (this.salesRep.getSelectedIndex() > 0) {
            salesRep = "'" + StringManager.SQLStringFormat(getUserID((String)this.salesRep.getSelectedItem())) + "'";
        }
        if (!this.kitCode.getText().equals("")) {
            kitCode = "'" + StringManager.SQLStringFormat(this.kitCode.getText()) + "'";
        }
        // Active is stored as 'T' or 'F'.
        if (this.active.isSelected()) {
            active = "'T'";
        }

        String saveStatement = "";

        if (exists) {
            saveStatement = " update tblPOSKit"
                          + " set    BrandID = " + getBrandID((String)brand.getSelectedItem())
                          + ",        Name = " + name
                          + ",\t     SalesRep = " + salesRep
                          + ",        KitCode = " + kitCode
                          + ",        ExpiryDate = " + expiryDate.getDBDate()
                          + ",\t     TotalPrice = " + totalPrice.getAmount()
                          + ",\t     PostagePrice = " + postagePrice.getAmount()
                          + ",\t     Active = " + active
                          + " where  ID = " + posKitID;
        } else {
            try {
                // A new ID is taken only on the insert path; an existing row keeps its ID.
                posKitID = IDGenerator.getID("tblPOSKit", "ID");
            } catch (Exception ex) {
                throw ex;
            }

            saveStatement = " insert into tblPOSKit"
                          + "\t(ID,"
                          + "    BrandID,"
                          + "    Name,\t"
                          + " SalesRep,"
                          + "    KitCode,"
                          + "    ExpiryDate,\t"
                          + " TotalPrice,\t"
                          + " PostagePrice,\t"
                          + " Active) values ("
                          + posKitID + ","
                          + getBrandID((String)brand.getSelectedItem()) + ","
                          + name + ","
                          + salesRep + ","
                          + kitCode + ","
                          + expiryDate.getDBDate() + ","
                          + totalPrice.getAmount() + ","
                          + postagePrice.getAmount() + ","
                          + active + ")";
        }

        // The header statement and items.save() share one commit, so both are written or neither
        // is. Any exception rolls back, a failed rollback is ignored, and the original error is
        // rethrown with SQL details added for SQLException.
        try {
            Params.db_statement.executeUpdate(saveStatement);
            items.save(posKitID);
            Params.db.commit();
        } catch (SQLException ex) {
            try {
                Params.db.rollback();
            } catch (SQLException ex1) {}
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        } catch (Exception ex) {
            // something else has gone wrong
            try {
                Params.db.rollback();
            } catch (SQLException ex1) {}
            throw ex;
        }

        // Marks the record as stored, so the next modified() reads back the row just written.
        foundPOSKit = true;
        return posKitID;

    } // save()

    /**
     * Reports whether anything on screen differs from the stored row: each header field, and then
     * items.modified(). With no stored row, the baseline is blanks, zeros and false, so any entry
     * counts as a change. A database error returns false, so navigation then moves on without a
     * save prompt.
     */
    public boolean modified() {
        /**
         * Checks whether any fields on this <b>POSKit</b> panel have been modified.
         */

        boolean modifiedFlag = false;
        int brandID = 0;
        String name = "";
        String salesRep = "";
        String kitCode = "";
        float totalPrice = 0;
        float postagePrice = 0;
        boolean active = false;
        LightDateField expiryDate = new LightDateField();
        expiryDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

        // Both dates are turned into text with the same display format and compared as strings.
        // Two empty dates therefore match, and a time-of-day difference does not count.
        LightDateField expiryDt = new LightDateField();
        expiryDt.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
        expiryDt.setDate(this.expiryDate.getSelectedDate());

        // get original details
        if (foundPOSKit) {
            String query = " select BrandID,"
                         + "        Name,"
                         + "\t     SalesRep,"
                         + "\t     KitCode,"
                         + "\t     ExpiryDate,"
                         + "        TotalPrice,"
                         + "        PostagePrice,"
                         + "        Active"
                         + " from   tblPOSKit"
                         + " where  ID = " + posKitID;
            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                if (resultSet.next()) {
                    brandID = resultSet.getInt(1);
                    name = resultSet.getString(2);
                    salesRep = resultSet.getString(3);
                    kitCode = resultSet.getString(4);
                    expiryDate.setDate(resultSet.getDate(5));
                    totalPrice = resultSet.getFloat(6);
                    postagePrice = resultSet.getFloat(7);
                    String activeStr = resultSet.getString(8);
                    // Stored strings are trimmed and NULL becomes "", matching find() trimming the
                    // fields and getUserID returning "" for the blank rep.
                    if (name != null) {
                        name = name.trim();
                    } else {
                        name = "";
                    }
                    if (salesRep != null) {
                        salesRep = salesRep.trim();
                    } else {
                        salesRep = "";
                    }
                    if (kitCode != null) {
                        kitCode = kitCode.trim();
                    } else {
                        kitCode = "";
                    }
                    if (activeStr != null && activeStr.equals("T")) {
                        active = true;
                    }
                }
                resultSet.close();
            } catch (Exception ex) {
                return false;
            }
        }

        // The baseline brandID is 0 with no stored row, which equals getBrandID of the blank
        // entry, so a new, untouched form is not flagged.
        if (brandID != getBrandID((String)brand.getSelectedItem())) {
            modifiedFlag = true;
        }
        if (!name.equals(this.name.getText())) {
            modifiedFlag = true;
        }
        if (!salesRep.equals(getUserID((String)this.salesRep.getSelectedItem()))) {
            modifiedFlag = true;
        }
        if (!kitCode.equals(this.kitCode.getText())) {
            modifiedFlag = true;
        }
        if (!expiryDate.getText().equals(expiryDt.getText())) {
            modifiedFlag = true;
        }
        // Both sides are compared as float, so a stored 12.5 and a field showing 12.50 are equal;
        // any other difference, however small, counts as a change.
        if (totalPrice != (float)this.totalPrice.getAmount()) {
            modifiedFlag = true;
        }
        if (postagePrice != (float)this.postagePrice.getAmount()) {
            modifiedFlag = true;
        }
        if (active != this.active.isSelected()) {
            modifiedFlag = true;
        }
        if (items.modified()) {
            modifiedFlag = true;
        }

        return modifiedFlag;

    } // modified()

    /**
     * Overrides JPanel's addKeyListener so the listener goes onto each editable control and the
     * items panel, where key events actually arrive. super is not called, so the panel itself does
     * not receive the listener.
     */
    public void addKeyListener(KeyListener l) {
        /**
         * Adds a key listener to all controls on the dialog.
         */

        brand.addKeyListener(l);
        name.addKeyListener(l);
        salesRep.addKeyListener(l);
        kitCode.addKeyListener(l);
        expiryDate.addKeyListener(l);
        totalPrice.addKeyListener(l);
        totalPriceStr.addKeyListener(l);
        postagePrice.addKeyListener(l);
        active.addKeyListener(l);

        items.addKeyListener(l);

    } // addKeyListener()

    /**
     * Static, so it works without a panel. It refuses to delete a kit referenced by POS kit stock
     * or by any POS order item, naming the kit in the message. Otherwise it removes the kit's item
     * rows and then the kit row, and commits. Any failure rolls back and rethrows.
     */
    public static void deletePOSKit(long posKitID) throws Exception {
        /**
         * Deletes POS kit from the database.
         */

        String query = "";
        String delete = "";
        String posKitName = "";

        try {
            query = " select Name"
                  + " from   tblPOSKit"
                  + " where  ID = " + posKitID;
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next()) {
                posKitName = resultSet.getString(1);
                if (posKitName != null) {
                    posKitName = posKitName.trim();
                }
            }
            resultSet.close();

            // check if POS Kit has been assigned POS Kit stock
            boolean assigned = false;
            query = " select 0"
                  + " from   tblPOSKitStock"
                  + " where  POSKitID = " + posKitID;
            try {
                resultSet = Params.db_statement.executeQuery(query);
                if (resultSet.next()) {
                    assigned = true;
                }
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            // Throwing here lands in the outer catch, which rolls back before rethrowing; nothing
            // has been deleted yet at this point.
            if (assigned) {
                throw new Exception("POS kit '" + posKitName + "' has been assigned to POS kit stock");
            }

            // check if POS Kit has been assigned to an order
            assigned = false;
            query = " select 0"
                  + " from   tblPOSOrderItem"
                  + " where  POSKitID = " + posKitID;
            try {
                resultSet = Params.db_statement.executeQuery(query);
                if (resultSet.next()) {
                    assigned = true;
                }
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            if (assigned) {
                throw new Exception("POS kit '" + posKitName + "' has been assigned to one or more POS order(s)");
            }

            // delete all items
            delete = " delete from tblPOSKitItem"
                   + " where  POSKitID = " + posKitID;
            Params.db_statement.executeUpdate(delete);
            // delete POS kit
            delete = " delete from tblPOSKit"
                   + " where  ID = " + posKitID;
            Params.db_statement.executeUpdate(delete);

            Params.db.commit();
        } catch (SQLException ex) {
            try {
                Params.db.rollback();
            } catch (SQLException ex1) {}
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        } catch (Exception ex) {
            // something else has gone wrong
            try {
                Params.db.rollback();
            } catch (SQLException ex1) {}
            throw ex;
        }

    } // deletePOSKit()

    public void dialogClosed() {
        /**
         * Re-focuses on this <b>POSKit</b> panel once a dialog has been closed.
         */

        requestFocus();

    } // dialogClosed()

    /**
     * Public overload returning the selected brand's ID as an Integer; the blank entry or an
     * unknown name gives 0.
     */
    public Integer getBrandID() {
        /**
         * Returns the ID of the brand associated with this POS kit.
         */

        return new Integer(getBrandID((String)brand.getSelectedItem()));

    } // getBrandID()

    /**
     * Returns the displayed brand text, "" for the blank entry, rather than the ID.
     */
    public String getBrand() {
        /**
         * Returns brand associated with this POS kit.
         */

        return (String)brand.getSelectedItem();

    } // getBrand()

    /**
     * Overrides Component.getName, so any code asking this panel for its component name receives
     * the kit name text instead.
     */
    public String getName() {
        /**
         * Returns POS kit name.
         */

        return name.getText();

    } // getName()

    public String getKitCode() {
        /**
         * Returns POS kit code.
         */

        return kitCode.getText();

    } // getKitCode()

    /**
     * Returns the rep's display name; save() stores the matching user ID instead.
     */
    public String getSalesRep() {
        /**
         * Returns sales rep.
         */

        return (String)salesRep.getSelectedItem();

    } // getSalesRep()

    /**
     * Returns the formatted text of the total, as shown on screen, not a number.
     */
    public String getTotalPrice() {
        /**
         * Returns total price.
         */

        return totalPrice.getText();

    } // getTotalPrice()

    public boolean getActive() {
        /**
         * Returns active state.
         */

        return active.isSelected();

    } // getActive()

    //******************************************************************************************************************************************************

} // POSKit

//---------------------------------------------------------------------------------------------------------------------------
