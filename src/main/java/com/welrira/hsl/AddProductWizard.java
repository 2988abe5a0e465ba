/*
 * Runs a seven-step Swing wizard that collects a new product's brand, category, variety and
 * variant, ABV and volume, duty type and supplier, and then writes it to tblProduct. Each step is
 * a CardLayout card, and setStep checks the current card before moving forward. When the dialog
 * opens, the lookup lists are read from the database into parallel ID and name vectors whose index
 * 0 is a blank placeholder. On the last card the Cancel button acts as Finish: createProduct
 * derives a product code and two descriptions, inserts the product and a supplier-brand link in
 * one transaction, then calls the parent's productAdded and productDetails by reflection.
 */
package com.welrira.hsl;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

class AddProductWizard extends JPanel {

    /**
     * Values for getProductDescription's format argument: format_LONG includes the variant text
     * and format_SHORT leaves it out, with everything else the same.
     */
    private static final int format_SHORT = 1;
    private static final int format_LONG = 2;
    /**
     * Direction codes that the Next and Back buttons pass to setStep; setStep treats any value
     * other than NEXT as a move back.
     */
    private static final int NEXT = 0;
    private static final int PREVIOUS = 1;
    /**
     * Object that is told about the new product; because it is typed Object it is reached by
     * reflection and must expose public productAdded(Long, String, String, String, String, String,
     * String) and productDetails(Integer) methods.
     */
    private Object parent;
    /**
     * Owner of the dialog, also used to centre the dialog over it in the constructor.
     */
    private JFrame parentFrame;
    private EscapeDialog dialog;
    /**
     * Holds one card per step, named "1" to "7", so setStep can show a card by turning the step
     * number into a string.
     */
    private CardLayout setupPanelLayout = new CardLayout();
    private JPanel setupPanel = new JPanel();
    /**
     * Entries come from brandNames; changing the selection refreshes brandOwnerName and reloads
     * the variety list filtered by the chosen brand.
     */
    private AutoCompleteComboBox brand = new AutoCompleteComboBox(new Vector());
    /**
     * Read-only display of the selected brand's owner, filled from brandOwnerNames by the brand
     * listeners.
     */
    private TextField brandOwnerName = new TextField(14);
    private AutoCompleteComboBox productCategory = new AutoCompleteComboBox(new Vector());
    /**
     * Variety and variant are both optional; setStep does not check step 3 and their strict flag
     * is turned off in step3Panel, unlike the other combos.
     */
    private AutoCompleteComboBox variety = new AutoCompleteComboBox(new Vector());
    private AutoCompleteComboBox variant = new AutoCompleteComboBox(new Vector());
    /**
     * ABV in percent and bottle volume in litres; the volume field takes
     * Params.volumeOfLiquidFormat in the constructor.
     */
    private AmountField alcoholByVolume = new AmountField(5);
    private AmountField volumeOfLiquid = new AmountField(5);
    /**
     * Whole number of bottles in a case; its text is also copied as typed into the descriptions.
     */
    private NumberField bottlesPerCase = new NumberField(5);
    /**
     * Entries come from Duty.dutyTypes; the selected index is stored as DutyTypeID and passed to
     * Duty.getCaseDuty, so list position doubles as the duty type's identifier.
     */
    private AutoCompleteComboBox dutyType = new AutoCompleteComboBox(new Vector());
    private AutoCompleteComboBox supplier = new AutoCompleteComboBox(new Vector());
    /**
     * The Cancel button is relabelled Finish on the last step, so its listener decides what to do
     * from step rather than from its label.
     */
    private JButton next = new JButton("Next >");
    private JButton back = new JButton("< Back");
    private JButton cancel = new JButton("Cancel");
    /**
     * Current card, 1 to 7 once the constructor has run; it starts at 0 so the constructor's
     * setStep(NEXT) lands on step 1, and no check applies when leaving step 0.
     */
    private byte step = 0;
    /**
     * Step on which Next is hidden and the Cancel button finishes the wizard; it equals the number
     * of cards added in setupPanel.
     */
    private static final byte FINAL_STEP = 7;
    /**
     * Parallel vectors: element i of brandIDs, brandNames and brandOwnerNames describe the same
     * brand, and after getBrands runs element 0 is the placeholder (0, "", ""). The ID and name
     * lookups below depend on this alignment.
     */
    private Vector<Integer> brandIDs = new Vector<Integer>();
    private Vector<String> brandNames = new Vector<String>();
    private Vector<String> brandOwnerNames = new Vector<String>();
    /**
     * Parallel ID and name vectors for categories, with the placeholder (0, "") at index 0 once
     * getProductCategories has run.
     */
    private Vector<Integer> productCategoryIDs = new Vector<Integer>();
    private Vector<String> productCategoryNames = new Vector<String>();
    /**
     * Distinct variety and variant strings offered by the two optional combos, each list led by an
     * empty entry.
     */
    private Vector<String> varieties = new Vector<String>();
    private Vector<String> variants = new Vector<String>();
    /**
     * Parallel ID and name vectors for suppliers, with the placeholder (0, "") at index 0 once
     * getSuppliers has run.
     */
    private Vector<Integer> supplierIDs = new Vector<Integer>();
    private Vector<String> supplierNames = new Vector<String>();

    /**
     * Builds the whole dialog and makes it visible before returning, so creating the wizard is
     * enough to open it; the combo lists stay empty until the windowOpened handler fills them.
     */
    AddProductWizard(Object parent, JFrame parentFrame) {
        this.parent = parent;
        this.parentFrame = parentFrame;
        volumeOfLiquid.setAmountFormat(Params.volumeOfLiquidFormat);
        dialog = new EscapeDialog(this.parentFrame, "Add Product", false);
        // Closing from the window frame does nothing by itself; windowClosing routes it through
        // cancel(false), which asks for confirmation first.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {

            @Override
            public void windowOpened(WindowEvent e) {
                // Loads run once the window is open so a database error can be shown over the
                // visible dialog. Brands and categories load before varieties because getVarieties
                // reads the brand and category selections to build its filter.
                try {
                    getBrands();
                    getProductCategories();
                    getVarieties();
                    getVariants();
                    getSuppliers();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }

            @Override
            public void windowClosing(WindowEvent e) {
                cancel(false);
            }
        });
        // The cards must exist before setStep(NEXT) shows card "1"; that call also sets the
        // brand-step title and hides Back.
        setupPanel();
        setStep(NEXT);
        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new BorderLayout());
        detailsPanel.add(setupPanel, BorderLayout.CENTER);
        detailsPanel.add(navigationPanel(), BorderLayout.SOUTH);
        detailsPanel.setBorder(new EmptyBorder(0, 0, 5, 0));
        dialog.setLayout(new BorderLayout());
        dialog.add(detailsPanel, BorderLayout.CENTER);
        // pack sizes the dialog from its cards before the lists are loaded; the minimum size of
        // 550 by 195 keeps it from shrinking below that.
        dialog.pack();
        dialog.setMinimumSize(new Dimension(550, 195));
        // Centres the dialog over the parent frame by moving the frame's top-left corner by half
        // the size difference: for an 800 by 600 frame and a 550 by 195 dialog the offsets are
        // 400-275=125 and 300-97=203, integer division dropping the half pixel.
        Point point = parentFrame.getLocation();
        int frameHeight = parentFrame.getHeight();
        int frameWidth = parentFrame.getWidth();
        int dialogHeight = dialog.getHeight();
        int dialogWidth = dialog.getWidth();
        int translateX = frameWidth / 2 - dialogWidth / 2;
        int translateY = frameHeight / 2 - dialogHeight / 2;
        point.translate(translateX, translateY);
        dialog.setLocation(point);
        dialog.setVisible(true);
    }

    /**
     * setStep shows cards by name, built from the step number, so each card's name here must equal
     * its step number.
     */
    private void setupPanel() {
        setupPanel.setLayout(setupPanelLayout);
        setupPanel.add(step1Panel(), "1");
        setupPanel.add(step2Panel(), "2");
        setupPanel.add(step3Panel(), "3");
        setupPanel.add(step4Panel(), "4");
        setupPanel.add(step5Panel(), "5");
        setupPanel.add(step6Panel(), "6");
        setupPanel.add(step7Panel(), "7");
    }

    private JPanel step1Panel() {
        brand.setEditable(true);
        brand.setBackground(Color.white);
        brand.setFont(brand.getFont().deriveFont(Font.PLAIN));
        brand.setStrict(true);
        // The action listener and the item listener below run the same steps: find the brand's ID
        // by name, show its owner, and reload varieties filtered by the new brand.
        brand.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                // getBrandID returns 0 for a name not in brandNames, and getBrandOwnerName(0) then
                // finds the placeholder at index 0, so a blank or unmatched brand clears the owner
                // field to "".
                int brandID = getBrandID((String) brand.getSelectedItem());
                brandOwnerName.setText(getBrandOwnerName(brandID));
                // The current variety is read before getVarieties replaces the list and is put
                // back afterwards, so a chosen or typed variety survives a brand change; a null or
                // empty selection is not restored.
                String currVariety = (String) variety.getSelectedItem();
                try {
                    getVarieties();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
                if (currVariety != null && !currVariety.equals("")) {
                    variety.setSelectedItem(currVariety);
                }
            }
        });
        brand.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent ie) {
                // Only SELECTED events do the work; the DESELECTED event for the previous item is
                // ignored.
                if (ie.getStateChange() == ItemEvent.SELECTED) {
                    int brandID = getBrandID((String) brand.getSelectedItem());
                    brandOwnerName.setText(getBrandOwnerName(brandID));
                    String currVariety = (String) variety.getSelectedItem();
                    try {
                        getVarieties();
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                    if (currVariety != null && !currVariety.equals("")) {
                        variety.setSelectedItem(currVariety);
                    }
                }
            }
        });
        // The owner is shown for reference only; it follows the brand and is never saved from this
        // field.
        brandOwnerName.setEditable(false);
        JPanel brandPanel = new JPanel();
        brandPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        brandPanel.add(brand);
        JPanel brandOwnerPanel = new JPanel();
        brandOwnerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        brandOwnerPanel.add(brandOwnerName);
        JPanel labelsPanel = new JPanel();
        // Labels and fields sit in matching grids with the same row count, so each label lines up
        // with its field.
        labelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
        labelsPanel.add(new JLabel("Brand: "));
        labelsPanel.add(new JLabel("Owner: "));
        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));
        fieldsPanel.add(brandPanel);
        fieldsPanel.add(brandOwnerPanel);
        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        detailsPanel.add(labelsPanel);
        detailsPanel.add(fieldsPanel);
        JPanel step1LabelPanel = new JPanel();
        step1LabelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        step1LabelPanel.add(new JLabel("Select the product brand:"));
        JPanel step1DetailsPanel = new JPanel();
        step1DetailsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        step1DetailsPanel.add(detailsPanel);
        step1DetailsPanel.setBorder(new EmptyBorder(20, 0, 0, 0));
        JPanel step1Panel = new JPanel();
        step1Panel.setLayout(new BorderLayout());
        step1Panel.add(step1LabelPanel, BorderLayout.NORTH);
        step1Panel.add(step1DetailsPanel, BorderLayout.CENTER);
        step1Panel.setBorder(new EmptyBorder(10, 0, 0, 0));
        return step1Panel;
    }

    private JPanel step2Panel() {
        // Category step, laid out like step 1 with a single row; its 40-pixel top border pushes
        // that one row lower on the card.
        productCategory.setEditable(true);
        productCategory.setBackground(Color.white);
        productCategory.setFont(productCategory.getFont().deriveFont(Font.PLAIN));
        productCategory.setStrict(true);
        JPanel productCategoryPanel = new JPanel();
        productCategoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        productCategoryPanel.add(productCategory);
        JPanel labelsPanel = new JPanel();
        labelsPanel.setLayout(new GridLayout(1, 0, 0, 7));
        labelsPanel.add(new JLabel("Category: "));
        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(1, 0, 0, 3));
        fieldsPanel.add(productCategoryPanel);
        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        detailsPanel.add(labelsPanel);
        detailsPanel.add(fieldsPanel);
        JPanel step2LabelPanel = new JPanel();
        step2LabelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        step2LabelPanel.add(new JLabel("Select the product category:"));
        JPanel step2DetailsPanel = new JPanel();
        step2DetailsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        step2DetailsPanel.add(detailsPanel);
        step2DetailsPanel.setBorder(new EmptyBorder(40, 0, 0, 0));
        JPanel step2Panel = new JPanel();
        step2Panel.setLayout(new BorderLayout());
        step2Panel.add(step2LabelPanel, BorderLayout.NORTH);
        step2Panel.add(step2DetailsPanel, BorderLayout.CENTER);
        step2Panel.setBorder(new EmptyBorder(10, 0, 0, 0));
        return step2Panel;
    }

    private JPanel step3Panel() {
        variety.setEditable(true);
        variety.setBackground(Color.white);
        variety.setFont(variety.getFont().deriveFont(Font.PLAIN));
        // Both fields accept text that is not yet in their lists; an empty variety is stored as
        // NULL and matched with "Variety is null" when looking for an existing product code.
        variety.setStrict(false);
        variant.setEditable(true);
        variant.setBackground(Color.white);
        variant.setFont(variant.getFont().deriveFont(Font.PLAIN));
        variant.setStrict(false);
        JPanel varietyPanel = new JPanel();
        varietyPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        varietyPanel.add(variety);
        JPanel variantPanel = new JPanel();
        variantPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        variantPanel.add(variant);
        JPanel labelsPanel = new JPanel();
        labelsPanel.setLayout(new GridLayout(2, 0, 0, 7));
        labelsPanel.add(new JLabel("Variety: "));
        labelsPanel.add(new JLabel("Variant: "));
        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(2, 0, 0, 3));
        fieldsPanel.add(varietyPanel);
        fieldsPanel.add(variantPanel);
        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        detailsPanel.add(labelsPanel);
        detailsPanel.add(fieldsPanel);
        JPanel step3LabelPanel = new JPanel();
        step3LabelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        step3LabelPanel.add(new JLabel("Select the product variety / variant:"));
        JPanel step3DetailsPanel = new JPanel();
        step3DetailsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        step3DetailsPanel.add(detailsPanel);
        step3DetailsPanel.setBorder(new EmptyBorder(20, 0, 0, 0));
        JPanel step3Panel = new JPanel();
        step3Panel.setLayout(new BorderLayout());
        step3Panel.add(step3LabelPanel, BorderLayout.NORTH);
        step3Panel.add(step3DetailsPanel, BorderLayout.CENTER);
        step3Panel.setBorder(new EmptyBorder(10, 0, 0, 0));
        return step3Panel;
    }

    private JPanel step4Panel() {
        // All three step-4 fields must be non-empty before Next is accepted; the " %" and " Ltr"
        // labels give the units the amounts are read in.
        bottlesPerCase.setHorizontalAlignment(SwingConstants.RIGHT);
        JPanel alcoholByVolumePanel = new JPanel();
        alcoholByVolumePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        alcoholByVolumePanel.add(alcoholByVolume);
        alcoholByVolumePanel.add(new JLabel(" %"));
        JPanel volumeOfLiquidPanel = new JPanel();
        volumeOfLiquidPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        volumeOfLiquidPanel.add(volumeOfLiquid);
        volumeOfLiquidPanel.add(new JLabel(" Ltr"));
        JPanel bottlesPerCasePanel = new JPanel();
        bottlesPerCasePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        bottlesPerCasePanel.add(bottlesPerCase);
        JPanel labelsPanel = new JPanel();
        labelsPanel.setLayout(new GridLayout(3, 0, 0, 7));
        labelsPanel.add(new JLabel("ABV: "));
        labelsPanel.add(new JLabel("Bottle volume: "));
        labelsPanel.add(new JLabel("Bottles per case: "));
        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(3, 0, 0, 3));
        fieldsPanel.add(alcoholByVolumePanel);
        fieldsPanel.add(volumeOfLiquidPanel);
        fieldsPanel.add(bottlesPerCasePanel);
        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        detailsPanel.add(labelsPanel);
        detailsPanel.add(fieldsPanel);
        detailsPanel.setBorder(new EmptyBorder(0, 0, 0, 40));
        JPanel step4LabelPanel = new JPanel();
        step4LabelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        step4LabelPanel.add(new JLabel("Select the product ABV & volume:"));
        JPanel step4DetailsPanel = new JPanel();
        step4DetailsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        step4DetailsPanel.add(detailsPanel);
        step4DetailsPanel.setBorder(new EmptyBorder(20, 0, 0, 0));
        JPanel step4Panel = new JPanel();
        step4Panel.setLayout(new BorderLayout(0, 0));
        step4Panel.add(step4LabelPanel, BorderLayout.NORTH);
        step4Panel.add(step4DetailsPanel, BorderLayout.CENTER);
        step4Panel.setBorder(new EmptyBorder(10, 0, 0, 0));
        return step4Panel;
    }

    private JPanel step5Panel() {
        dutyType.setEditable(true);
        dutyType.setBackground(Color.white);
        dutyType.setFont(dutyType.getFont().deriveFont(Font.PLAIN));
        dutyType.setStrict(true);
        // The duty list is fixed in code rather than read from the database, so it is set here
        // once and given a fixed 120 by 20 size.
        dutyType.setDataList(Arrays.asList(Duty.dutyTypes));
        dutyType.setPreferredSize(new Dimension(120, 20));
        JPanel dutyTypePanel = new JPanel();
        dutyTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        dutyTypePanel.add(dutyType);
        JPanel labelsPanel = new JPanel();
        labelsPanel.setLayout(new GridLayout(1, 0, 0, 7));
        labelsPanel.add(new JLabel("Duty type: "));
        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(1, 0, 0, 3));
        fieldsPanel.add(dutyTypePanel);
        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        detailsPanel.add(labelsPanel);
        detailsPanel.add(fieldsPanel);
        JPanel step5LabelPanel = new JPanel();
        step5LabelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        step5LabelPanel.add(new JLabel("Select the duty type:"));
        JPanel step5DetailsPanel = new JPanel();
        step5DetailsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        step5DetailsPanel.add(detailsPanel);
        step5DetailsPanel.setBorder(new EmptyBorder(40, 0, 0, 0));
        JPanel step5Panel = new JPanel();
        step5Panel.setLayout(new BorderLayout());
        step5Panel.add(step5LabelPanel, BorderLayout.NORTH);
        step5Panel.add(step5DetailsPanel, BorderLayout.CENTER);
        step5Panel.setBorder(new EmptyBorder(10, 0, 0, 0));
        return step5Panel;
    }

    private JPanel step6Panel() {
        supplier.setEditable(true);
        supplier.setBackground(Color.white);
        supplier.setFont(supplier.getFont().deriveFont(Font.PLAIN));
        // The supplier list is filled by getSuppliers, which only offers rows with SupplierType 1.
        supplier.setStrict(true);
        JPanel supplierPanel = new JPanel();
        supplierPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        supplierPanel.add(supplier);
        JPanel labelsPanel = new JPanel();
        labelsPanel.setLayout(new GridLayout(1, 0, 0, 7));
        labelsPanel.add(new JLabel("Supplier: "));
        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(1, 0, 0, 3));
        fieldsPanel.add(supplierPanel);
        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        detailsPanel.add(labelsPanel);
        detailsPanel.add(fieldsPanel);
        JPanel step6LabelPanel = new JPanel();
        step6LabelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        step6LabelPanel.add(new JLabel("Select the product supplier:"));
        JPanel step6DetailsPanel = new JPanel();
        step6DetailsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        step6DetailsPanel.add(detailsPanel);
        step6DetailsPanel.setBorder(new EmptyBorder(40, 0, 0, 0));
        JPanel step6Panel = new JPanel();
        step6Panel.setLayout(new BorderLayout());
        step6Panel.add(step6LabelPanel, BorderLayout.NORTH);
        step6Panel.add(step6DetailsPanel, BorderLayout.CENTER);
        step6Panel.setBorder(new EmptyBorder(10, 5, 0, 5));
        return step6Panel;
    }

    /**
     * Last card has no inputs; the empty centre panel only fills the space below the prompt.
     */
    private JPanel step7Panel() {
        JPanel step7LabelPanel = new JPanel();
        step7LabelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        step7LabelPanel.add(new JLabel("Click Finish to add the product"));
        JPanel step7Panel = new JPanel();
        step7Panel.setLayout(new BorderLayout());
        step7Panel.add(step7LabelPanel, BorderLayout.NORTH);
        step7Panel.add(new JPanel(), BorderLayout.CENTER);
        step7Panel.setBorder(new EmptyBorder(10, 0, 0, 0));
        return step7Panel;
    }

    /**
     * Builds the Back, Next and Cancel row; the three listeners are attached once here and setStep
     * only changes visibility, labels and mnemonics.
     */
    private JPanel navigationPanel() {
        back.setFont(back.getFont().deriveFont(11f));
        back.setPreferredSize(new Dimension(60, 20));
        back.setMnemonic('B');
        back.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                setStep(PREVIOUS);
            }
        });
        next.setFont(next.getFont().deriveFont(11f));
        next.setPreferredSize(new Dimension(60, 20));
        next.setMnemonic('N');
        next.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                setStep(NEXT);
            }
        });
        cancel.setFont(cancel.getFont().deriveFont(11f));
        cancel.setPreferredSize(new Dimension(60, 20));
        cancel.setMnemonic('C');
        cancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                // On the last step this button reads "Finish"
                if (step == FINAL_STEP) {
                    finish();
                } else {
                    cancel(false);
                }
            }
        });
        JPanel navigationPanel = new JPanel();
        navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 0));
        navigationPanel.add(back);
        navigationPanel.add(next);
        navigationPanel.add(cancel);
        return navigationPanel;
    }

    /**
     * Moves one card forward or back. Moving forward from steps 1, 2, 5 and 6 needs a selection
     * other than index 0, the blank entry, and from step 4 needs all three amounts to be
     * non-empty; a failed check shows a message, focuses the field and leaves step unchanged.
     * Moving back is never checked, and because Back is hidden on step 1 and Next on step 7 the
     * step stays between 1 and 7.
     */
    private void setStep(int direction) {
        if (step == 1 && direction == NEXT) {
            if (brand.getSelectedIndex() == 0) {
                JOptionPane.showMessageDialog(dialog, "Select a brand", "Error", JOptionPane.ERROR_MESSAGE);
                brand.requestFocus();
                return;
            }
        }
        if (step == 2 && direction == NEXT) {
            if (productCategory.getSelectedIndex() == 0) {
                JOptionPane.showMessageDialog(dialog, "Select a product category", "Error", JOptionPane.ERROR_MESSAGE);
                productCategory.requestFocus();
                return;
            }
        }
        if (step == 4 && direction == NEXT) {
            // Only emptiness is checked here; the values are read later through getAmount and
            // getNumber.
            if (alcoholByVolume.getText().equals("")) {
                JOptionPane.showMessageDialog(dialog, "Enter an ABV", "Error", JOptionPane.ERROR_MESSAGE);
                alcoholByVolume.requestFocus();
                return;
            }
            if (volumeOfLiquid.getText().equals("")) {
                JOptionPane.showMessageDialog(dialog, "Enter a volume", "Error", JOptionPane.ERROR_MESSAGE);
                volumeOfLiquid.requestFocus();
                return;
            }
            if (bottlesPerCase.getText().equals("")) {
                JOptionPane.showMessageDialog(dialog, "Enter a number of bottles", "Error", JOptionPane.ERROR_MESSAGE);
                bottlesPerCase.requestFocus();
                return;
            }
        }
        if (step == 5 && direction == NEXT) {
            if (dutyType.getSelectedIndex() == 0) {
                JOptionPane.showMessageDialog(dialog, "Select a duty type", "Error", JOptionPane.ERROR_MESSAGE);
                dutyType.requestFocus();
                return;
            }
        }
        if (step == 6 && direction == NEXT) {
            if (supplier.getSelectedIndex() == 0) {
                JOptionPane.showMessageDialog(dialog, "Select a product supplier", "Error", JOptionPane.ERROR_MESSAGE);
                supplier.requestFocus();
                return;
            }
        }
        // The step changes only after every check for the current card has passed.
        if (direction == NEXT) {
            step++;
        } else {
            step--;
        }
        // Card names are the step number as a string, so step 3 shows card "3".
        setupPanelLayout.show(setupPanel, "" + (step));
        // Focus moves to the first input of the new card; step 7 has none.
        if (step == 1) {
            brand.requestFocus();
        }
        if (step == 2) {
            productCategory.requestFocus();
        }
        if (step == 3) {
            variety.requestFocus();
        }
        if (step == 4) {
            alcoholByVolume.requestFocus();
        }
        if (step == 5) {
            dutyType.requestFocus();
        }
        if (step == 6) {
            supplier.requestFocus();
        }
        if (step == 1) {
            dialog.setTitle("Add Product - Brand");
        }
        if (step == 2) {
            dialog.setTitle("Add Product - Category");
        }
        if (step == 3) {
            dialog.setTitle("Add Product - Variety / Variant");
        }
        if (step == 4) {
            dialog.setTitle("Add Product - ABV & Volume");
        }
        if (step == 5) {
            dialog.setTitle("Add Product - Duty Type");
        }
        if (step == 6) {
            dialog.setTitle("Add Product - Supplier");
        }
        if (step == 7) {
            dialog.setTitle("Add Product");
        }
        // Back is hidden on the first card and Next on the last, which is what keeps step within 1
        // to 7.
        if (step == 1) {
            back.setVisible(false);
        } else {
            back.setVisible(true);
        }
        if (step == 7) {
            next.setVisible(false);
        } else {
            next.setVisible(true);
        }
        // On the last step the Cancel button becomes Finish with mnemonic F; every other step
        // restores Cancel with mnemonic C, which undoes the change after Back from step 7.
        if (step == 7) {
            cancel.setText("Finish");
            cancel.setMnemonic('F');
        } else {
            next.setText("Next >");
            next.setMnemonic('N');
            cancel.setText("Cancel");
            cancel.setMnemonic('C');
        }
    }

    /**
     * With error set the dialog closes without asking; otherwise it closes only on Yes, and any
     * other answer, including closing the confirm box, leaves the wizard open.
     */
    private void cancel(boolean error) {
        if (!error) {
            int option = JOptionPane.showConfirmDialog(dialog, "Are you sure you want to exit", "Cancel", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (option != JOptionPane.YES_OPTION) {
                return;
            }
        }
        dialog.dispose();
    }

    /**
     * Any error from createProduct is shown first, and the dialog is disposed whether or not the
     * product was created.
     */
    private void finish() {
        try {
            createProduct();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        dialog.dispose();
    }

    /**
     * Reverse lookup through the parallel vectors: finds the ID's position in brandIDs and returns
     * the name at that position, or null when the ID was not loaded.
     */
    private String getBrandName(int brandID) {
        String brandName = null;
        int i = brandIDs.indexOf(new Integer(brandID));
        if (i >= 0) {
            brandName = brandNames.elementAt(i);
        }
        return brandName;
    }

    /**
     * Returns the owner at the ID's position, which is null for a brand the left join found no
     * owner for, and "" for the placeholder ID 0.
     */
    private String getBrandOwnerName(int brandID) {
        String brandOwnerName = null;
        int i = brandIDs.indexOf(new Integer(brandID));
        if (i >= 0) {
            brandOwnerName = brandOwnerNames.elementAt(i);
        }
        return brandOwnerName;
    }

    /**
     * Name-to-ID lookup using equals over the loaded names; a missing name gives 0, the
     * placeholder's ID, and with duplicate names the first one in name order wins.
     */
    private int getBrandID(String brandName) {
        Integer brandID = new Integer(0);
        int i = brandNames.indexOf(brandName);
        if (i >= 0) {
            brandID = brandIDs.elementAt(i);
        }
        return brandID;
    }

    /**
     * Reloads the three brand vectors from tblBrand, left-joined to tblBrandOwner so brands
     * without an owner still appear with a null owner name. The vectors are cleared and seeded
     * with the placeholder first, so index 0 stays blank and real brands follow in name order.
     */
    private void getBrands() throws Exception {
        brandIDs.removeAllElements();
        brandNames.removeAllElements();
        brandOwnerNames.removeAllElements();
        brandIDs.addElement(new Integer(0));
        brandNames.addElement("");
        brandOwnerNames.addElement("");
        String query = " select tblBrand.ID," + "\t tblBrand.Name," + "        tblBrandOwner.Name from" + "\t tblBrand " + "left join tblBrandOwner on " + "    tblBrandOwner.ID = tblBrand.BrandOwnerID "
                + "order by tblBrand.Name";
        // SQLException is rewrapped as a plain Exception whose message carries the SQL state and
        // vendor error code, which is the text the caller shows in its error box.
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                int brandID = resultSet.getInt(1);
                String brandName = resultSet.getString(2);
                String brandOwnerName = resultSet.getString(3);
                // Names are trimmed, which matters for fixed-width text columns, while null names
                // are kept as null so the vectors stay aligned.
                if (brandName != null) {
                    brandName = brandName.trim();
                }
                if (brandOwnerName != null) {
                    brandOwnerName = brandOwnerName.trim();
                }
                brandIDs.addElement(new Integer(brandID));
                brandNames.addElement(brandName);
                brandOwnerNames.addElement(brandOwnerName);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        // The combo takes the name vector as its data; its preferred width is then held at 158
        // pixels or more with the height fixed at 20, so a list of short names does not shrink the
        // field.
        brand.setDataList(brandNames);
        int width = (int) brand.getPreferredSize().getWidth();
        if (width < 158) {
            width = 158;
        }
        brand.setPreferredSize(new Dimension(width, 20));
    }

    /**
     * Reverse lookup of a category name by ID; null when the ID is not among the loaded
     * categories.
     */
    private String getProductCategoryName(int productCategoryID) {
        String productCategoryName = null;
        int i = productCategoryIDs.indexOf(new Integer(productCategoryID));
        if (i >= 0) {
            productCategoryName = productCategoryNames.elementAt(i);
        }
        return productCategoryName;
    }

    /**
     * Name-to-ID lookup for categories; a missing or blank name gives 0, the placeholder's ID.
     */
    private int getProductCategoryID(String productCategoryName) {
        Integer productCategoryID = new Integer(0);
        int i = productCategoryNames.indexOf(productCategoryName);
        if (i >= 0) {
            productCategoryID = productCategoryIDs.elementAt(i);
        }
        return productCategoryID;
    }

    /**
     * Reloads category IDs and names from tblProductCategory in name order, after the (0, "")
     * placeholder, then gives the combo the same 158-pixel minimum width as brands.
     */
    private void getProductCategories() throws Exception {
        productCategoryIDs.removeAllElements();
        productCategoryNames.removeAllElements();
        productCategoryIDs.addElement(new Integer(0));
        productCategoryNames.addElement("");
        String query = " select ID," + "\t Name from" + "\t tblProductCategory " + "order by Name";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                int productCategoryID = resultSet.getInt(1);
                String productCategoryName = resultSet.getString(2);
                if (productCategoryName != null) {
                    productCategoryName = productCategoryName.trim();
                }
                productCategoryIDs.addElement(new Integer(productCategoryID));
                productCategoryNames.addElement(productCategoryName);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        productCategory.setDataList(productCategoryNames);
        int width = (int) productCategory.getPreferredSize().getWidth();
        if (width < 158) {
            width = 158;
        }
        productCategory.setPreferredSize(new Dimension(width, 20));
    }

    /**
     * Reloads the distinct non-null varieties already used in tblProduct, narrowed to the selected
     * brand and category when each combo is past its placeholder; with neither chosen, varieties
     * of every product are offered. For example, a brand with ID 15 adds "and BrandID = 15" to the
     * query.
     */
    private void getVarieties() throws Exception {
        varieties.removeAllElements();
        varieties.addElement("");
        String query = " select DISTINCT Variety from" + "\t tblProduct " + "where  Variety is not null";
        if (brand.getSelectedIndex() > 0) {
            query += " and    BrandID = " + getBrandID((String) brand.getSelectedItem());
        }
        if (productCategory.getSelectedIndex() > 0) {
            query += " and    ProductCategoryID = " + getProductCategoryID((String) productCategory.getSelectedItem());
        }
        query += " order by Variety";
        try {
            // This query runs on Params.db_statement2, while the other lookups here use
            // Params.db_statement.
            ResultSet resultSet = Params.db_statement2.executeQuery(query);
            while (resultSet.next()) {
                String variety = resultSet.getString(1);
                if (variety != null) {
                    variety = variety.trim();
                }
                varieties.addElement(variety);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        variety.setDataList(varieties);
        int width = (int) variety.getPreferredSize().getWidth();
        if (width < 158) {
            width = 158;
        }
        variety.setPreferredSize(new Dimension(width, 20));
    }

    /**
     * Unlike varieties, the variant list is not filtered and offers every distinct non-null
     * variant in tblProduct.
     */
    private void getVariants() throws Exception {
        variants.removeAllElements();
        variants.addElement("");
        String query = " select DISTINCT Variant from" + "\t tblProduct " + "where  Variant is not null " + "order by Variant";
        try {
            ResultSet resultSet = Params.db_statement2.executeQuery(query);
            while (resultSet.next()) {
                String variant = resultSet.getString(1);
                if (variant != null) {
                    variant = variant.trim();
                }
                variants.addElement(variant);
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        variant.setDataList(variants);
        int width = (int) variant.getPreferredSize().getWidth();
        if (width < 158) {
            width = 158;
        }
        variant.setPreferredSize(new Dimension(width, 20));
    }

    /**
     * Reverse lookup of a supplier name by ID; null when the ID is not loaded.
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
     * Name-to-ID lookup for suppliers; a missing name gives 0, the placeholder's ID, which
     * createProduct and createSupplierBrand would then use.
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
     * Reloads suppliers whose SupplierType is 1, in name order after the placeholder; this combo's
     * minimum width is 100 pixels rather than 158.
     */
    private void getSuppliers() throws Exception {
        supplierIDs.removeAllElements();
        supplierNames.removeAllElements();
        supplierIDs.addElement(new Integer(0));
        supplierNames.addElement("");
        String query = " select ID," + "\t Name from" + "\t tblSupplier " + "where  SupplierType = 1 " + "order by Name";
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
        supplier.setDataList(supplierNames);
        int width = (int) supplier.getPreferredSize().getWidth();
        if (width < 100) {
            width = 100;
        }
        supplier.setPreferredSize(new Dimension(width, 20));
    }

    // Location 0 codes are "<stem>/<variant>", location 1 codes are "<stem><2-digit variant>"
    private String getProductCode() throws Exception {
        // Builds the code as a stem plus a two-digit variant number. The stem is reused from an
        // existing product with the same brand, category, variety, ABV, volume and case size, so
        // such products share a stem; otherwise it is built from "1", the category's ProductCodeID
        // and a three-digit reference from IDGenerator. The variant number is one more than the
        // highest found among codes starting with the stem.
        String productCode = "";
        String query = " select ProductCode from" + "   tblProduct " + "where  BrandID = " + getBrandID((String) brand.getSelectedItem()) + " and" + "    ProductCategoryID = "
                + getProductCategoryID((String) productCategory.getSelectedItem());
        // An empty variety matches products whose Variety is NULL, which is how createProduct
        // stores an empty variety.
        if (!variety.getSelectedItem().equals("")) {
            query += " and    Variety = '" + StringManager.SQLStringFormat((String) variety.getSelectedItem()) + "'";
        } else {
            query += " and    Variety is null";
        }
        // ABV and volume pass through the same Params.round calls (2 and 4) that createProduct
        // uses for the insert, so the values compared are the ones that were stored.
        query += " and" + "    AlcoholByVolume = " + Params.round(alcoholByVolume.getAmount(), 2) + " and" + "    VolumeOfLiquid = " + Params.round(volumeOfLiquid.getAmount(), 4) + " and" + "    BottlesPerCase = "
                + bottlesPerCase.getNumber();
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            // Only the first matching row is used. Its stem is the text before "/" at location 0,
            // or the code minus its last two characters at location 1: "1X005/02" and "1X00502"
            // both give "1X005".
            if (resultSet.next()) {
                String existingProductCode = resultSet.getString(1);
                if (existingProductCode != null) {
                    existingProductCode = existingProductCode.trim();
                    if (Params.location == 0) {
                        int idx = existingProductCode.indexOf("/");
                        if (idx >= 0) {
                            productCode = existingProductCode.substring(0, idx);
                        }
                    } else if (Params.location == 1) {
                        int len = existingProductCode.length();
                        productCode = existingProductCode.substring(0, len - 2);
                    }
                }
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        // No matching product, so the category's ProductCodeID is read to start a new stem.
        if (productCode.equals("")) {
            String productCodeID = "";
            query = " select ProductCodeID from" + "   tblProductCategory " + "where  ID = " + getProductCategoryID((String) productCategory.getSelectedItem());
            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                if (resultSet.next()) {
                    productCodeID = resultSet.getString(1);
                    if (productCodeID != null) {
                        productCodeID = productCodeID.trim();
                    }
                }
                resultSet.close();
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            // The new stem is "1" plus ProductCodeID plus the reference padded to three digits;
            // with ProductCodeID "X" and reference 5 it is "1X005". The reference is requested for
            // the partial stem and committed at once on Params.nextID_db2, apart from the product
            // transaction.
            productCode += "1";
            productCode += productCodeID;
            try {
                String productReference = StringManager.padStringLeft("" + IDGenerator.getReference("tblProduct", productCode), 3, '0');
                Params.nextID_db2.commit();
                productCode += productReference;
            } catch (Exception e) {
            }
        }
        // Scans every code beginning with the stem and keeps the highest trailing number: the text
        // after "/" at location 0, or the last two characters at location 1. When no code starts
        // with the stem the number stays 0, so the first variant is 01.
        int variantNumber = 0;
        query = " select ProductCode from" + "   tblProduct " + "where  ProductCode like '" + productCode + "%'";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                String existingProductCode = resultSet.getString(1);
                if (existingProductCode != null) {
                    existingProductCode = existingProductCode.trim();
                    if (Params.location == 0) {
                        int idx = existingProductCode.indexOf("/");
                        if (idx >= 0) {
                            int currVariantNumber = Integer.parseInt(existingProductCode.substring(idx + 1));
                            if (currVariantNumber > variantNumber) {
                                variantNumber = currVariantNumber;
                            }
                        }
                    } else if (Params.location == 1) {
                        int len = existingProductCode.length();
                        int currVariantNumber = Integer.parseInt(existingProductCode.substring(len - 2));
                        if (currVariantNumber > variantNumber) {
                            variantNumber = currVariantNumber;
                        }
                    }
                }
            }
            resultSet.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        // Example at location 0: existing "1X005/01" and "1X005/03" give 3, so the new code is
        // "1X005/04"; at location 1, an existing "1X00502" gives "1X00503".
        variantNumber++;
        // For a Params.location other than 0 or 1 no variant suffix is added.
        if (Params.location == 0) {
            productCode += "/" + StringManager.padStringLeft("" + variantNumber, 2, '0');
        } else if (Params.location == 1) {
            productCode += StringManager.padStringLeft("" + variantNumber, 2, '0');
        }
        return productCode;
    }

    /**
     * Builds text such as "Brand Category Variety Variant 40% 6 x 50cl"; the short format leaves
     * out only the variant. Brand and category are always joined by a space, and each later part
     * is added with a leading space only when it is present.
     */
    private String getProductDescription(int format) {
        String description = "";
        description = (String) brand.getSelectedItem();
        description += " " + (String) productCategory.getSelectedItem();
        if (!variety.getSelectedItem().equals("")) {
            if (!description.equals("")) {
                description += " ";
            }
            description += (String) variety.getSelectedItem();
        }
        if (format == format_LONG) {
            if (!variant.getSelectedItem().equals("")) {
                if (!description.equals("")) {
                    description += " ";
                }
                description += (String) variant.getSelectedItem();
            }
        }
        // A whole ABV prints without decimals, so 40.0 gives "40%", and a zero ABV is left out; a
        // fractional ABV prints through the double's string form, so 12.5 gives "12.5%".
        if (!alcoholByVolume.getText().equals("")) {
            double abv = alcoholByVolume.getAmount();
            if (abv == (int) abv) {
                if ((int) abv != 0) {
                    if (!description.equals("")) {
                        description += " ";
                    }
                    description += String.format("%d", (int) abv) + "%";
                }
            } else {
                if (!description.equals("")) {
                    description += " ";
                }
                description += String.format("%s", abv) + "%";
            }
        }
        // Both case size and volume must be entered. Volumes of one litre or more print in litres
        // (1.0 gives "1Ltr", 1.5 gives "1.5Ltr"), and smaller ones in centilitres, so 0.5 gives
        // "50cl" and 0.375 gives "37.5cl". The case size is copied as typed.
        if (!bottlesPerCase.getText().equals("") && !volumeOfLiquid.getText().equals("")) {
            if (!description.equals("")) {
                description += " ";
            }
            description += bottlesPerCase.getText() + " x ";
            if (volumeOfLiquid.getAmount() >= 1.0) {
                if (volumeOfLiquid.getAmount() == (int) volumeOfLiquid.getAmount()) {
                    description += String.format("%d", (int) volumeOfLiquid.getAmount()) + "Ltr";
                } else {
                    description += String.format("%s", volumeOfLiquid.getAmount()) + "Ltr";
                }
            } else {
                // The centilitre value passes through Params.round with 2 before the whole-number
                // test picks between "%d" and the double's string form.
                double volume = Params.round(volumeOfLiquid.getAmount() * 100, 2);
                if (volume == (int) volume) {
                    description += String.format("%d", (int) volume) + "cl";
                } else {
                    description += String.format("%s", volume) + "cl";
                }
            }
        }
        return description;
    }

    /**
     * Gathers every value first, then inserts the tblProduct row and the supplier-brand link and
     * commits both on Params.db; any failure rolls both back and is rethrown. The parent is told
     * only after the commit, so an error in productAdded or productDetails leaves the saved row in
     * place.
     */
    private void createProduct() throws Exception {
        long productID = 0;
        String productCode = getProductCode();
        String description = getProductDescription(format_LONG);
        String shortDescription = getProductDescription(format_SHORT);
        String inactive = "'F'";
        String legalDueDiligence = "'F'";
        // Variety and variant are held as ready-quoted SQL literals, or as Java null, which string
        // concatenation writes as null so the column receives SQL NULL.
        String variety = null;
        if (!this.variety.getSelectedItem().equals("")) {
            variety = "'" + StringManager.SQLStringFormat((String) this.variety.getSelectedItem()) + "'";
        }
        String variant = null;
        if (this.variant.getSelectedItem() != null && !((String) this.variant.getSelectedItem()).equals("")) {
            variant = "'" + StringManager.SQLStringFormat((String) this.variant.getSelectedItem()) + "'";
        }
        // The stem is cut from the new code the same way getProductCode cuts it from existing
        // codes: before "/" at location 0, or all but the last two characters at location 1.
        String stemCode = "";
        if (Params.location == 0) {
            int idx = productCode.indexOf("/");
            if (idx >= 0) {
                stemCode = productCode.substring(0, idx);
            } else {
                stemCode = productCode;
            }
        } else if (Params.location == 1) {
            int len = productCode.length();
            stemCode = productCode.substring(0, len - 2);
        }
        // Case duty is computed from the duty list index and the three amounts, then stored after
        // Params.round with 2, alongside the same index as DutyTypeID.
        float caseDuty = Duty.getCaseDuty(dutyType.getSelectedIndex(),
                (float) alcoholByVolume.getAmount(),
                (float) volumeOfLiquid.getAmount(),
                bottlesPerCase.getNumber());
        try {
            // The ID is allocated before the insert, and any error from the generator is passed
            // straight to finish.
            productID = IDGenerator.getID("tblProduct", "ID");
        } catch (Exception ex) {
            throw ex;
        }
        // Text values go through StringManager.SQLStringFormat before being quoted, and Inactive
        // and LegalDueDiligence are always 'F' for a new product.
        String saveStatement = " insert into tblProduct" + "\t(ID," + "\t ProductCode," + "\t StemCode," + "\t Description," + "\t ShortDescription," + "\t SupplierID," + "\t Inactive," + "\t LegalDueDiligence,"
                + "\t BrandID," + "\t ProductCategoryID," + "\t Variety," + "\t Variant," + "\t AlcoholByVolume," + "\t VolumeOfLiquid," + "\t BottlesPerCase," + "        DutyTypeID,"
                + "        CaseDuty) values (" + productID + "," + "'" + StringManager.SQLStringFormat(productCode) + "'," + "'" + StringManager.SQLStringFormat(stemCode) + "'," + "'"
                + StringManager.SQLStringFormat(description) + "'," + "'" + StringManager.SQLStringFormat(shortDescription) + "'," + getSupplierID((String) supplier.getSelectedItem()) + ","
                + inactive + "," + legalDueDiligence + "," + getBrandID((String) brand.getSelectedItem()) + "," + getProductCategoryID((String) productCategory.getSelectedItem()) + "," + variety + "," + variant
                + "," + Params.round(alcoholByVolume.getAmount(), 2) + "," + Params.round(volumeOfLiquid.getAmount(), 4) + "," + bottlesPerCase.getNumber() + "," + dutyType.getSelectedIndex() + "," + Params.round(caseDuty, 2) + ")";
        try {
            Params.db_statement.executeUpdate(saveStatement);
            // Runs on the same statement before the commit, so the supplier-brand link is
            // committed or rolled back together with the product.
            createSupplierBrand(getSupplierID((String) supplier.getSelectedItem()), getBrandID((String) brand.getSelectedItem()));
            Params.db.commit();
        } catch (SQLException ex) {
            // A failing rollback is ignored so that the original error is the one rethrown.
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
        // The parent receives the raw text of the three amount fields, not the rounded values, and
        // returns a row ID that is then used to show that product's details.
        int rowID = productAdded(productID, productCode, description, (String) supplier.getSelectedItem(), bottlesPerCase.getText(), volumeOfLiquid.getText(), alcoholByVolume.getText());
        showProductDetails(rowID);
    }

    /**
     * Adds a tblSupplierBrand row for the pair unless one already exists; it does not commit,
     * leaving that to createProduct's transaction.
     */
    private void createSupplierBrand(long supplierID, long brandID) throws Exception {
        boolean exists = false;
        String query = " select 0 from" + "   tblSupplierBrand " + "where  SupplierID = " + supplierID + " and" + "    BrandID = " + brandID;
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next()) {
                exists = true;
            }
            resultSet.close();
            if (!exists) {
                String saveStatement = " insert into tblSupplierBrand" + "   (SupplierID," + "    BrandID) values (" + supplierID + "," + brandID + ")";
                Params.db_statement.executeUpdate(saveStatement);

            }
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        } catch (Exception ex) {
            throw ex;
        }
    }

    // Notifies the owning window through its public productAdded method
    private int productAdded(long productID, String productCode, String description,
            String supplierName, String bottlesPerCase, String bottleVolume, String alcoholByVolume) throws Exception {
        // getMethod finds only public methods whose parameter types match exactly, so the parent
        // must declare a Long rather than a long followed by six Strings, and must return an
        // Integer. An exception thrown inside the parent's method is unwrapped and rethrown as its
        // cause.
        try {
            Class<?>[] parameterTypes = {Long.class, String.class, String.class, String.class, String.class, String.class, String.class};
            Object[] arguments = {new Long(productID), productCode, description, supplierName, bottlesPerCase, bottleVolume, alcoholByVolume};
            Method productAddedMethod = parent.getClass().getMethod("productAdded", parameterTypes);
            Integer rowId = (Integer) productAddedMethod.invoke(parent, arguments);
            return rowId;
        } catch (NoSuchMethodException e) {
            throw new Exception("No productAdded method found");
        } catch (IllegalAccessException e) {
            throw new Exception("The productAdded method could not be accessed");
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    /**
     * Asks the parent to show the product at rowID by reflection; the parent needs a public
     * productDetails(Integer), and an int parameter would not be found.
     */
    private void showProductDetails(int rowID) throws Exception {
        try {
            Class<?>[] parameterTypes = {Integer.class};
            Object[] arguments = {new Integer(rowID)};
            Method productDetailsMethod = parent.getClass().getMethod("productDetails", parameterTypes);
            productDetailsMethod.invoke(parent, arguments);
        } catch (NoSuchMethodException e) {
            throw new Exception("No productDetails method found");
        } catch (IllegalAccessException e) {
            throw new Exception("The productDetails method could not be accessed");
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    /**
     * Panel that paints one image at its top-left corner and pins its preferred, minimum, maximum
     * and current size to the image's size. Image.getWidth and getHeight with a null observer
     * return -1 while the size is not yet known, so an image still loading gives a -1 by -1 size.
     */
    class ImagePanel extends JPanel {

        private Image img;

        public ImagePanel(Image img) {
            this.img = img;
            Dimension size = new Dimension(img.getWidth(null), img.getHeight(null));
            setPreferredSize(size);
            setMinimumSize(size);
            setMaximumSize(size);
            setSize(size);
        }

        @Override
        public void paintComponent(Graphics g) {
            // The null observer means the panel is not repainted when more of the image arrives
            // later.
            g.drawImage(img, 0, 0, null);
        }
    }
}
