package com.welrira.hsl;
import com.welrira.textfields.AmountField;
import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Vector;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Data-entry panel for one product. The value of layout decides which fields are shown, and the
 * focus listeners keep the derived fields (descriptions, pallet counts, duty, units) in step with
 * what is typed.
 */
class Product extends JPanel {

    private JFrame parentFrame;
    
    /**
     * Every "layout == 0" / "layout == 1" branch in setupDetailsPanel reads this field once, while
     * the panels are built. Changing it afterwards does not rebuild the form, although the
     * detailsComplete listener still checks it.
     */
    private int layout = 1;   // Controls which of 2 forms to use (0 or 1)
    
    // Product details
    private TextField description = new TextField(50);
    /**
     * Held only as a string, never shown in a field. It is regenerated together with description
     * whenever one of the description source fields loses focus.
     */
    private String shortDescription = "";
    private TextField sazeracDescription = new TextField(18);
    private AutoCompleteComboBox brand = new AutoCompleteComboBox(new Vector<String>());
    private TextField brandOwnerName = new TextField(18);
    private AutoCompleteComboBox productCategory = new AutoCompleteComboBox(new Vector<String>());
    private AutoCompleteComboBox variety = new AutoCompleteComboBox(new Vector<String>());
    private AutoCompleteComboBox variant = new AutoCompleteComboBox(new Vector<String>());
    private AmountField alcoholByVolume = new AmountField(5);
    private AmountField volumeOfLiquid = new AmountField(5);
    private AutoCompleteComboBox productLevel = new AutoCompleteComboBox(new Vector<String>());
    private AutoCompleteComboBox palletType = new AutoCompleteComboBox(new Vector<String>());
    private NumberField bottlesPerInnerPack = new NumberField(5);
    private NumberField innerPacksPerCase = new NumberField(5);
    private NumberField bottlesPerCase = new NumberField(5);
    private NumberField casesPerLayer = new NumberField(5);
    private NumberField layersPerPalletInbound = new NumberField(5);
    private NumberField casesPerPalletInbound = new NumberField(5);
    private NumberField layersPerPalletOutbound = new NumberField(5);
    private NumberField casesPerPalletOutbound = new NumberField(5);
    
    // Cost and duty details
    private AutoCompleteComboBox dutyType = new AutoCompleteComboBox(new Vector<String>());
    private AmountField caseDuty = new AmountField(5);
    private AmountField leadTimeInWeeks = new AmountField(5);
    private TextField commodityCode = new TextField(20);
    private TextField bottleBarcode = new TextField(20);
    private TextField innerCaseBarcode = new TextField(20);
    private TextField caseBarcode = new TextField(20);
    private TextField bottleDutyStampCode = new TextField(20);
    private TextField sageProductCodeBottle = new TextField(25);
    private TextField sageProductCodeCase = new TextField(25);
    private TextField supplierCode = new TextField(20);
    private JCheckBox legalDueDiligence = new JCheckBox("", false);
    private JCheckBox detailsComplete = new JCheckBox("", false);
    
    private TextField storageTemperature = new TextField(20);
    
    private TextField legalName = new TextField(20);
    private TextField countryOfOrigin = new TextField(20);
    private TextField lotNumberLocation = new TextField(20);
    private TextField lotNumberSequence = new TextField(20);
    private NumberField shelfLifeDaysFromProduction = new NumberField(5);
    private NumberField shelfLifeDaysOnceOpened = new NumberField(5);

    // Units
    private AmountField ukUnits = new AmountField(6);
    private AmountField ukUnits_UKUnit = new AmountField(6);
    private AmountField ukUnits_Bottle = new AmountField(6);
    
    // Product cost price panel
    private ProductCostPrice productCostPrice;
    
    /**
     * Last duty type index used for a case duty calculation. Both the action listener and the item
     * listener on dutyType compare against it, so one selection change recalculates the duty only
     * once.
     */
    private int currentDutyTypeIndex = 0;
    
    /**
     * While this is true, duty type changes do not recalculate the case duty. Programmatic
     * selections made with it set leave the stored case duty as it is.
     */
    private boolean finding = false;
    
    /**
     * Builds the details form: configures the inputs, wires the recalculation listeners, and lays
     * out two label/field column pairs. Each label must be added in the same order as its field,
     * because GridLayout places components in insertion order.
     */
    private JPanel setupDetailsPanel() {
        
        brand.setEditable(true);
        brand.setBackground(Color.white);
        brand.setFont(brand.getFont().deriveFont(Font.PLAIN));
        // Brand is strict while variety and variant are not. The two kinds of combo box therefore
        // behave differently on typed values.
        brand.setStrict(true);
        
        // The action and item listeners do the same work. Either path refreshes the owner and
        // reloads the variety list for the chosen brand.
        brand.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                int brandID = getBrandID((String)brand.getSelectedItem());
                brandOwnerName.setText(getBrandOwnerName(brandID));
                // Captured before getVarieties reloads the list, so the user's variety can be put
                // back afterwards. An empty or null variety is not restored.
                String currVariety = (String)variety.getSelectedItem();
                try {
                    getVarieties();
                } catch (Exception ex) {
                    // A failed variety reload is reported but does not stop the handler. The owner
                    // name has already been updated by then.
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
                if (!(currVariety == null || currVariety.equals("")))
                    variety.setSelectedItem(currVariety);
            }
        });
        
        brand.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ie) {
                if (ie.getStateChange() == ItemEvent.SELECTED) {
                    int brandID = getBrandID((String)brand.getSelectedItem());
                    brandOwnerName.setText(getBrandOwnerName(brandID));
                    String currVariety = (String)variety.getSelectedItem();
                    try {
                        getVarieties();
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                    if (!(currVariety == null || currVariety.equals("")))
                        variety.setSelectedItem(currVariety);
                }
            }
        });
        
        // The combo box is editable, so keyboard focus sits on its editor component. The listener
        // therefore goes on the editor and not on the combo box itself.
        brand.getEditor().getEditorComponent().addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent fe) {
                // The full description uses getProductDescription(2) and the short one uses (1).
                // Both are rebuilt together so they never disagree.
                description.setText(getProductDescription(2));
                shortDescription = getProductDescription(1);
            }
        });
        
        // Read-only because its value is always filled from the selected brand.
        brandOwnerName.setEditable(false);
        
        productCategory.setEditable(true);
        productCategory.setBackground(Color.white);
        productCategory.setFont(productCategory.getFont().deriveFont(Font.PLAIN));
        productCategory.setStrict(true);
        
        productCategory.getEditor().getEditorComponent().addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent fe) {
                description.setText(getProductDescription(2));
                shortDescription = getProductDescription(1);
            }
        });
        
        variety.setEditable(true);
        variety.setBackground(Color.white);
        variety.setFont(variety.getFont().deriveFont(Font.PLAIN));
        variety.setStrict(false);
        
        variety.getEditor().getEditorComponent().addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent fe) {
                description.setText(getProductDescription(2));
                shortDescription = getProductDescription(1);
            }
        });
        
        variant.setEditable(true);
        variant.setBackground(Color.white);
        variant.setFont(variant.getFont().deriveFont(Font.PLAIN));
        variant.setStrict(false);
        
        variant.getEditor().getEditorComponent().addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent fe) {
                description.setText(getProductDescription(2));
                shortDescription = getProductDescription(1);
            }
        });
        
        productLevel.setEditable(true);
        productLevel.setBackground(Color.white);
        productLevel.setFont(productLevel.getFont().deriveFont(Font.PLAIN));
        productLevel.setStrict(true);
        
        palletType.setEditable(true);
        palletType.setBackground(Color.white);
        palletType.setFont(palletType.getFont().deriveFont(Font.PLAIN));
        palletType.setStrict(true);
        
        bottlesPerInnerPack.setHorizontalAlignment(SwingConstants.RIGHT);
        innerPacksPerCase.setHorizontalAlignment(SwingConstants.RIGHT);
        bottlesPerCase.setHorizontalAlignment(SwingConstants.RIGHT);
        casesPerLayer.setHorizontalAlignment(SwingConstants.RIGHT);
        layersPerPalletInbound.setHorizontalAlignment(SwingConstants.RIGHT);
        casesPerPalletInbound.setHorizontalAlignment(SwingConstants.RIGHT);
        layersPerPalletOutbound.setHorizontalAlignment(SwingConstants.RIGHT);
        casesPerPalletOutbound.setHorizontalAlignment(SwingConstants.RIGHT);
        leadTimeInWeeks.setHorizontalAlignment(SwingConstants.RIGHT);
        shelfLifeDaysFromProduction.setHorizontalAlignment(SwingConstants.RIGHT);
        shelfLifeDaysOnceOpened.setHorizontalAlignment(SwingConstants.RIGHT);
        
        // Only the descriptions are refreshed here. The case duty is recalculated only from the
        // ABV, volume and duty type handlers.
        bottlesPerCase.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent fe) {
                description.setText(getProductDescription(2));
                shortDescription = getProductDescription(1);
            }
        });
        
        // Cases per pallet is derived only when both factors are non-empty and positive, for
        // example 10 cases per layer x 5 layers = 50. Otherwise the existing figure is left
        // untouched, so a manual entry survives.
        casesPerLayer.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent fe) {
                if (!casesPerLayer.getText().equals("") && casesPerLayer.getNumber() > 0 && !layersPerPalletInbound.getText().equals("") && layersPerPalletInbound.getNumber() > 0)
                    casesPerPalletInbound.setNumber(casesPerLayer.getNumber() * layersPerPalletInbound.getNumber());
                // Cases per layer feeds both the inbound and the outbound totals, so both are
                // recomputed here. The layer handlers below each update only their own side.
                if (!casesPerLayer.getText().equals("") && casesPerLayer.getNumber() > 0 && !layersPerPalletOutbound.getText().equals("") && layersPerPalletOutbound.getNumber() > 0)
                    casesPerPalletOutbound.setNumber(casesPerLayer.getNumber() * layersPerPalletOutbound.getNumber());
            }
        });
        
        layersPerPalletInbound.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent fe) {
                if (!casesPerLayer.getText().equals("") && casesPerLayer.getNumber() > 0 && !layersPerPalletInbound.getText().equals("") && layersPerPalletInbound.getNumber() > 0)
                    casesPerPalletInbound.setNumber(casesPerLayer.getNumber() * layersPerPalletInbound.getNumber());
            }
        });
        
        layersPerPalletOutbound.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent fe) {
                if (!casesPerLayer.getText().equals("") && casesPerLayer.getNumber() > 0 && !layersPerPalletOutbound.getText().equals("") && layersPerPalletOutbound.getNumber() > 0)
                    casesPerPalletOutbound.setNumber(casesPerLayer.getNumber() * layersPerPalletOutbound.getNumber());
            }
        });
        
        alcoholByVolume.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent fe) {
                description.setText(getProductDescription(2));
                shortDescription = getProductDescription(1);
                try {
                    // The duty type is passed by its index in the list, so the order of
                    // Duty.dutyTypes matters. The float casts narrow the amounts to match
                    // getCaseDuty's parameters.
                    caseDuty.setAmount(Duty.getCaseDuty(dutyType.getSelectedIndex(), (float)alcoholByVolume.getAmount(), (float)volumeOfLiquid.getAmount(), bottlesPerCase.getNumber()));
                    // Totals are refreshed after the new case duty is set so that they include it.
                    productCostPrice.refreshTotals();
                    // Example with 40 % ABV and 0.7 Ltr: 40 x 0.7 = 28.0.
                    ukUnits_Bottle.setAmount(alcoholByVolume.getAmount() * volumeOfLiquid.getAmount());
                    // Depends on ABV only. For example, 40 x 0.025 = 1.0.
                    ukUnits_UKUnit.setAmount(alcoholByVolume.getAmount() * 0.025);
                    // Depends on ABV only. For example, 40 x 0.1 = 4.0.
                    ukUnits.setAmount(alcoholByVolume.getAmount() * 0.1);
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        
        volumeOfLiquid.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent fe) {
                description.setText(getProductDescription(2));
                shortDescription = getProductDescription(1);
                try {
                    // A volume change does not touch ukUnits or ukUnits_UKUnit, because those two
                    // values use ABV alone.
                    caseDuty.setAmount(Duty.getCaseDuty(dutyType.getSelectedIndex(), (float)alcoholByVolume.getAmount(), (float)volumeOfLiquid.getAmount(), bottlesPerCase.getNumber()));
                    productCostPrice.refreshTotals();
                    ukUnits_Bottle.setAmount(alcoholByVolume.getAmount() * volumeOfLiquid.getAmount());
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        
        dutyType.setEditable(true);
        dutyType.setBackground(Color.white);
        dutyType.setFont(dutyType.getFont().deriveFont(Font.PLAIN));
        dutyType.setStrict(true);
        // The list order must match the indexes that Duty.getCaseDuty expects, since the selected
        // index is passed to it.
        dutyType.setDataList(Arrays.asList(Duty.dutyTypes));
        dutyType.setPreferredSize(new Dimension(120, 20));
        
        dutyType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // The index check stops a repeat calculation when the item listener has already
                // handled the same selection.
                if (!finding && dutyType.getSelectedIndex() != currentDutyTypeIndex) {
                    currentDutyTypeIndex = dutyType.getSelectedIndex();
                    try {
                        caseDuty.setAmount(Duty.getCaseDuty(dutyType.getSelectedIndex(), (float)alcoholByVolume.getAmount(), (float)volumeOfLiquid.getAmount(), bottlesPerCase.getNumber()));
                        productCostPrice.refreshTotals();
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        
        dutyType.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ie) {
                // Only the SELECTED event is acted on. The DESELECTED event for the previous item
                // would otherwise trigger a calculation too.
                if (ie.getStateChange() == ItemEvent.SELECTED && !finding && dutyType.getSelectedIndex() != currentDutyTypeIndex) {
                    currentDutyTypeIndex = dutyType.getSelectedIndex();
                    try {
                        caseDuty.setAmount(Duty.getCaseDuty(dutyType.getSelectedIndex(), (float)alcoholByVolume.getAmount(), (float)volumeOfLiquid.getAmount(), bottlesPerCase.getNumber()));
                        productCostPrice.refreshTotals();
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        
        // Lets a hand-edited case duty flow into the cost totals.
        caseDuty.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent fe) {
                productCostPrice.refreshTotals();
            }
        });
        
        // Only form 0 locks editing. Ticking the box makes the form non-updateable, and clearing
        // it makes it updateable again.
        detailsComplete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                if (layout == 0) {
                    boolean updateable = true;
                    if (detailsComplete.isSelected())
                        updateable = false;
                    setUpdateable(updateable);
                }
            }
        });
        
        // Each field is wrapped in a left-aligned FlowLayout panel so that it keeps its preferred
        // width inside the grid cell, instead of stretching.
        JPanel sazeracDescriptionPanel = new JPanel();
        sazeracDescriptionPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        sazeracDescriptionPanel.add(sazeracDescription);
        
        JPanel brandPanel = new JPanel();
        brandPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        brandPanel.add(brand);
        
        JPanel brandOwnerPanel = new JPanel();
        brandOwnerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        brandOwnerPanel.add(brandOwnerName);
        
        JPanel productCategoryPanel = new JPanel();
        productCategoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        productCategoryPanel.add(productCategory);
        
        JPanel varietyPanel = new JPanel();
        varietyPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        varietyPanel.add(variety);
        
        JPanel variantPanel = new JPanel();
        variantPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        variantPanel.add(variant);
        
        JPanel alcoholByVolumePanel = new JPanel();
        alcoholByVolumePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        alcoholByVolumePanel.add(alcoholByVolume);
        alcoholByVolumePanel.add(new JLabel(" %"));
        
        JPanel volumeOfLiquidPanel = new JPanel();
        volumeOfLiquidPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        volumeOfLiquidPanel.add(volumeOfLiquid);
        volumeOfLiquidPanel.add(new JLabel(" Ltr"));
        
        JPanel productLevelPanel = new JPanel();
        productLevelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        productLevelPanel.add(productLevel);
        
        JPanel palletTypePanel = new JPanel();
        palletTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        palletTypePanel.add(palletType);
        
        JPanel bottlesPerInnerPackPanel = new JPanel();
        bottlesPerInnerPackPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        bottlesPerInnerPackPanel.add(bottlesPerInnerPack);
        
        JPanel innerPacksPerCasePanel = new JPanel();
        innerPacksPerCasePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        innerPacksPerCasePanel.add(innerPacksPerCase);
        
        JPanel bottlesPerCasePanel = new JPanel();
        bottlesPerCasePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        bottlesPerCasePanel.add(bottlesPerCase);
        
        JPanel casesPerLayerPanel = new JPanel();
        casesPerLayerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        casesPerLayerPanel.add(casesPerLayer);
        
        JPanel layersPerPalletInboundPanel = new JPanel();
        layersPerPalletInboundPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        layersPerPalletInboundPanel.add(layersPerPalletInbound);
        
        JPanel casesPerPalletInboundPanel = new JPanel();
        casesPerPalletInboundPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        casesPerPalletInboundPanel.add(casesPerPalletInbound);
        
        JPanel layersPerPalletOutboundPanel = new JPanel();
        layersPerPalletOutboundPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        layersPerPalletOutboundPanel.add(layersPerPalletOutbound);
        
        JPanel casesPerPalletOutboundPanel = new JPanel();
        casesPerPalletOutboundPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        casesPerPalletOutboundPanel.add(casesPerPalletOutbound);
        
        JPanel dutyTypePanel = new JPanel();
        // The cost column uses a 5-pixel horizontal gap, while the first column uses 0. This
        // shifts its fields slightly to the right.
        dutyTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        dutyTypePanel.add(dutyType);
        
        JPanel caseDutyPanel = new JPanel();
        caseDutyPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        caseDutyPanel.add(caseDuty);
        
        JPanel leadTimeInWeeksPanel = new JPanel();
        leadTimeInWeeksPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        leadTimeInWeeksPanel.add(leadTimeInWeeks);
        leadTimeInWeeksPanel.add(new JLabel("Week(s)"));
        
        JPanel commodityCodePanel = new JPanel();
        commodityCodePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        commodityCodePanel.add(commodityCode);
        
        JPanel bottleBarcodePanel = new JPanel();
        bottleBarcodePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        bottleBarcodePanel.add(bottleBarcode);
        
        JPanel innerCaseBarcodePanel = new JPanel();
        innerCaseBarcodePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        innerCaseBarcodePanel.add(innerCaseBarcode);
        
        JPanel caseBarcodePanel = new JPanel();
        caseBarcodePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        caseBarcodePanel.add(caseBarcode);
        
        JPanel bottleDutyStampCodePanel = new JPanel();
        bottleDutyStampCodePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        bottleDutyStampCodePanel.add(bottleDutyStampCode);
        
        JPanel sageProductCodeBottlePanel = new JPanel();
        sageProductCodeBottlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        sageProductCodeBottlePanel.add(sageProductCodeBottle);
        
        JPanel sageProductCodeCasePanel = new JPanel();
        sageProductCodeCasePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        sageProductCodeCasePanel.add(sageProductCodeCase);
        
        JPanel supplierCodePanel = new JPanel();
        supplierCodePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        supplierCodePanel.add(supplierCode);
        
        JPanel storageTemperaturePanel = new JPanel();
        storageTemperaturePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        storageTemperaturePanel.add(storageTemperature);
        
        JPanel legalDueDiligencePanel = new JPanel();
        legalDueDiligencePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        legalDueDiligencePanel.add(legalDueDiligence);
        
        JPanel detailsCompletePanel = new JPanel();
        detailsCompletePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        detailsCompletePanel.add(detailsComplete);
        
        JPanel legalNamePanel = new JPanel();
        legalNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        legalNamePanel.add(legalName);
        
        JPanel countryOfOriginPanel = new JPanel();
        countryOfOriginPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        countryOfOriginPanel.add(countryOfOrigin);
        
        JPanel lotNumberLocationPanel = new JPanel();
        lotNumberLocationPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        lotNumberLocationPanel.add(lotNumberLocation);
        
        JPanel lotNumberSequencePanel = new JPanel();
        lotNumberSequencePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        lotNumberSequencePanel.add(lotNumberSequence);
        
        JPanel shelfLifeDaysFromProductionPanel = new JPanel();
        shelfLifeDaysFromProductionPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        shelfLifeDaysFromProductionPanel.add(shelfLifeDaysFromProduction);
        shelfLifeDaysFromProductionPanel.add(new JLabel("days"));
        
        JPanel shelfLifeDaysOnceOpenedPanel = new JPanel();
        shelfLifeDaysOnceOpenedPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        shelfLifeDaysOnceOpenedPanel.add(shelfLifeDaysOnceOpened);
        shelfLifeDaysOnceOpenedPanel.add(new JLabel("days"));
        
        // Panel 1
        
        JPanel labelsPanel1 = new JPanel();
        // Both forms fill exactly 18 rows here. Form 0 adds Level and a trailing spacer; form 1
        // adds the two inner-pack rows instead. The 7-pixel label gap against the 3-pixel field
        // gap keeps each label beside its field, so change them together.
        labelsPanel1.setLayout(new GridLayout(18, 0, 0, 7));
        labelsPanel1.add(new JLabel("Sazerac description: "));
        labelsPanel1.add(new JLabel("Brand: "));
        labelsPanel1.add(new JLabel("Owner: "));
        labelsPanel1.add(new JLabel("Category: "));
        labelsPanel1.add(new JLabel("Variety: "));
        labelsPanel1.add(new JLabel("Variant: "));
        labelsPanel1.add(new JLabel("ABV: "));
        labelsPanel1.add(new JLabel("Bottle volume: "));
        if (layout == 0)
            labelsPanel1.add(new JLabel("Level: "));
        labelsPanel1.add(new JLabel("Pallet type: "));
        // This spacer must match the empty JLabel added at the same position in fieldsPanel1, or
        // every later label shifts by one row.
        labelsPanel1.add(new JLabel(""));   // Spacer row
        // These two rows exist only in form 1. The matching fields are added under the same
        // condition below.
        if (layout == 1) {
            labelsPanel1.add(new JLabel("Bottles per inner pack (if applicable): "));
            labelsPanel1.add(new JLabel("Inner packs per case (if applicable): "));
        }
        labelsPanel1.add(new JLabel("Bottles per case: "));
        labelsPanel1.add(new JLabel("Cases per layer: "));
        labelsPanel1.add(new JLabel("Layers per pallet (inbound): "));
        labelsPanel1.add(new JLabel("Cases per pallet (inbound): "));
        labelsPanel1.add(new JLabel("Layers per pallet (outbound): "));
        labelsPanel1.add(new JLabel("Cases per pallet (outbound): "));
        if (layout == 0)
            labelsPanel1.add(new JLabel());     // Spacer row
        
        JPanel fieldsPanel1 = new JPanel();
        // Row count must equal that of labelsPanel1, so that the two grids have the same number of
        // rows.
        fieldsPanel1.setLayout(new GridLayout(18, 0, 0, 3));
        fieldsPanel1.add(sazeracDescriptionPanel);
        fieldsPanel1.add(brandPanel);
        fieldsPanel1.add(brandOwnerPanel);
        fieldsPanel1.add(productCategoryPanel);
        fieldsPanel1.add(varietyPanel);
        fieldsPanel1.add(variantPanel);
        fieldsPanel1.add(alcoholByVolumePanel);
        fieldsPanel1.add(volumeOfLiquidPanel);
        if (layout == 0)
            fieldsPanel1.add(productLevelPanel);
        fieldsPanel1.add(palletTypePanel);
        fieldsPanel1.add(new JLabel());     // Spacer row
        if (layout == 1) {
            fieldsPanel1.add(bottlesPerInnerPackPanel);
            fieldsPanel1.add(innerPacksPerCasePanel);
        }
        fieldsPanel1.add(bottlesPerCasePanel);
        fieldsPanel1.add(casesPerLayerPanel);
        fieldsPanel1.add(layersPerPalletInboundPanel);
        fieldsPanel1.add(casesPerPalletInboundPanel);
        fieldsPanel1.add(layersPerPalletOutboundPanel);
        fieldsPanel1.add(casesPerPalletOutboundPanel);
        if (layout == 0)
            fieldsPanel1.add(new JLabel());     // Spacer row
        
        JPanel detailsPanel1 = new JPanel();
        detailsPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        detailsPanel1.add(labelsPanel1);
        detailsPanel1.add(fieldsPanel1);
        
        // Panel 2
        
        JPanel labelsPanel2 = new JPanel();
        // In form 1, six blank labels pad the column to 18 rows. Form 0 adds only 15 labels, so
        // its last grid rows stay empty.
        labelsPanel2.setLayout(new GridLayout(18, 0, 0, 7));
        labelsPanel2.add(new JLabel("Duty type: "));
        labelsPanel2.add(new JLabel("Case duty: "));
        if (layout == 0)
            labelsPanel2.add(new JLabel("Lead time: "));
        labelsPanel2.add(new JLabel("Commodity code: "));
        labelsPanel2.add(new JLabel("Bottle barcode: "));
        // The inner pack barcode row appears in both forms, while the inner pack count rows appear
        // only in form 1.
        labelsPanel2.add(new JLabel("Inner pack barcode (if applicable): "));
        labelsPanel2.add(new JLabel("Case barcode: "));
        if (layout == 0) {
            labelsPanel2.add(new JLabel("Duty stamp code: "));
            labelsPanel2.add(new JLabel("Sage product code (bottle): "));
            labelsPanel2.add(new JLabel("Sage product code (case): "));
            labelsPanel2.add(new JLabel("Supplier code"));
            labelsPanel2.add(new JLabel("Recommended storage temp: "));
            labelsPanel2.add(new JLabel("Legal due diligence: "));
            labelsPanel2.add(new JLabel("Details complete"));
            labelsPanel2.add(new JLabel("Product legal name: "));
        }
        // The storage temperature label appears in both forms but at a different position. The
        // field panel is placed to match in each branch.
        if (layout == 1) {
            labelsPanel2.add(new JLabel("Country of origin: "));
            labelsPanel2.add(new JLabel("Lot number location"));
            labelsPanel2.add(new JLabel("Lot number sequence"));
            labelsPanel2.add(new JLabel("Shelf life from production: "));
            labelsPanel2.add(new JLabel("Shelf life once opened: "));
            labelsPanel2.add(new JLabel("Recommended storage temperature:"));
            labelsPanel2.add(new JLabel(""));
            labelsPanel2.add(new JLabel(""));
            labelsPanel2.add(new JLabel(""));
            labelsPanel2.add(new JLabel(""));
            labelsPanel2.add(new JLabel(""));
            labelsPanel2.add(new JLabel(""));
        }
        
        JPanel fieldsPanel2 = new JPanel();
        // Form 0 uses a 17-row grid with no vertical gap for its 15 fields, while form 1 uses 18
        // rows with a 3-pixel gap. Any row added to form 0 must be checked against the 18-row
        // label grid.
        if (layout == 0)
            fieldsPanel2.setLayout(new GridLayout(17, 0, 0, 0));
        else if (layout == 1)
            fieldsPanel2.setLayout(new GridLayout(18, 0, 0, 3));
        fieldsPanel2.add(dutyTypePanel);
        fieldsPanel2.add(caseDutyPanel);
        if (layout == 0)
            fieldsPanel2.add(leadTimeInWeeksPanel);
        fieldsPanel2.add(commodityCodePanel);
        fieldsPanel2.add(bottleBarcodePanel);
        fieldsPanel2.add(innerCaseBarcodePanel);
        fieldsPanel2.add(caseBarcodePanel);
        if (layout == 0) {
            fieldsPanel2.add(bottleDutyStampCodePanel);
            fieldsPanel2.add(sageProductCodeBottlePanel);
            fieldsPanel2.add(sageProductCodeCasePanel);
            fieldsPanel2.add(supplierCodePanel);
            // The same storageTemperaturePanel instance is added in both branches. Only one branch
            // ever runs, so it has just one parent.
            fieldsPanel2.add(storageTemperaturePanel);
            fieldsPanel2.add(legalDueDiligencePanel);
            fieldsPanel2.add(detailsCompletePanel);
            fieldsPanel2.add(legalNamePanel);
        }
        if (layout == 1) {
            fieldsPanel2.add(countryOfOriginPanel);
            fieldsPanel2.add(lotNumberLocationPanel);
            fieldsPanel2.add(lotNumberSequencePanel);
            fieldsPanel2.add(shelfLifeDaysFromProductionPanel);
            fieldsPanel2.add(shelfLifeDaysOnceOpenedPanel);
            fieldsPanel2.add(storageTemperaturePanel);
            fieldsPanel2.add(new JLabel(""));
            fieldsPanel2.add(new JLabel(""));
            fieldsPanel2.add(new JLabel(""));
            fieldsPanel2.add(new JLabel(""));
            fieldsPanel2.add(new JLabel(""));
            fieldsPanel2.add(new JLabel(""));
        }
        
        JPanel detailsPanel2 = new JPanel();
        detailsPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        detailsPanel2.add(labelsPanel2);
        detailsPanel2.add(fieldsPanel2);
        
        JPanel leftPanel = new JPanel();
        leftPanel.setLayout(new BorderLayout(0, 0));
        leftPanel.add(detailsPanel1, BorderLayout.NORTH);
        
        JPanel rightPanel = new JPanel();
        rightPanel.setLayout(new BorderLayout(0, 0));
        rightPanel.add(detailsPanel2, BorderLayout.NORTH);
        // The 30-pixel left inset separates the cost column from the details column.
        rightPanel.setBorder(new EmptyBorder(0, 30, 0, 0));
        
        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        detailsPanel.add(leftPanel);
        detailsPanel.add(rightPanel);
        detailsPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        
        return detailsPanel;
    }

}
