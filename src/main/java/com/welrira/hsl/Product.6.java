package com.welrira.hsl;
import com.welrira.textfields.AmountField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/**
 * Swing panel for one product: a nutritional table (per 100ml, per 25ml, per bottle) and a
 * cost-price area. The methods build the sub-panels; nothing shown adds them to this panel.
 */
class Product extends JPanel {

  /**
   * Column widths passed to AmountField: 5 for the two single fields, 6 for every cell of the
   * nutritional table.
   */
  private AmountField volumeOfLiquid = new AmountField(5);
  private AmountField rawMaterialCost = new AmountField(5);
  /**
   * ukUnits and its _UKUnit and _Bottle twins are set read-only below and no listener shown fills
   * them, so they only show what other code sets.
   */
  private AmountField ukUnits = new AmountField(6);
  private AmountField energyKCal = new AmountField(6);
  private AmountField energyKJ = new AmountField(6);
  private AmountField totalFat = new AmountField(6);
  private AmountField saturatedFat = new AmountField(6);
  private AmountField carbohydrates = new AmountField(6);
  private AmountField totalSugars = new AmountField(6);
  private AmountField sodium = new AmountField(6);
  private AmountField protein = new AmountField(6);
  private AmountField fibre = new AmountField(6);
  private AmountField salt = new AmountField(6);
  /**
   * The _UKUnit fields make up the "per 25ml" column and the _Bottle fields the "per Bottle"
   * column. All are derived from the per-100ml field of the same nutrient.
   */
  private AmountField ukUnits_UKUnit = new AmountField(6);
  private AmountField energyKCal_UKUnit = new AmountField(6);
  private AmountField energyKJ_UKUnit = new AmountField(6);
  private AmountField totalFat_UKUnit = new AmountField(6);
  private AmountField saturatedFat_UKUnit = new AmountField(6);
  private AmountField carbohydrates_UKUnit = new AmountField(6);
  private AmountField totalSugars_UKUnit = new AmountField(6);
  private AmountField sodium_UKUnit = new AmountField(6);
  private AmountField protein_UKUnit = new AmountField(6);
  private AmountField fibre_UKUnit = new AmountField(6);
  private AmountField salt_UKUnit = new AmountField(6);
  private AmountField ukUnits_Bottle = new AmountField(6);
  private AmountField energyKCal_Bottle = new AmountField(6);
  private AmountField energyKJ_Bottle = new AmountField(6);
  private AmountField totalFat_Bottle = new AmountField(6);
  private AmountField saturatedFat_Bottle = new AmountField(6);
  private AmountField carbohydrates_Bottle = new AmountField(6);
  private AmountField totalSugars_Bottle = new AmountField(6);
  private AmountField sodium_Bottle = new AmountField(6);
  private AmountField protein_Bottle = new AmountField(6);
  private AmountField fibre_Bottle = new AmountField(6);
  private AmountField salt_Bottle = new AmountField(6);
  /**
   * These three are never assigned in the shown code, so they must be set before
   * setupCostPricePanel runs, or the setBorder and tab calls there fail on null.
   */
  private ProductCostPrice productCostPrice;
  private ProductRawMaterialCost rawMaterialCosts;
  private ProductRawMaterialProduct rawMaterialProducts;

  /**
   * Builds the three-column nutritional table. Only the per-100ml fields other than ukUnits can be
   * edited; every other cell is read-only and filled by the focus listeners.
   */
  private JPanel setupNutritionalPanel() {
    ukUnits.setEditable(false);
    ukUnits_UKUnit.setEditable(false);
    ukUnits_Bottle.setEditable(false);
    energyKCal_UKUnit.setEditable(false);
    energyKJ_UKUnit.setEditable(false);
    totalFat_UKUnit.setEditable(false);
    saturatedFat_UKUnit.setEditable(false);
    carbohydrates_UKUnit.setEditable(false);
    totalSugars_UKUnit.setEditable(false);
    sodium_UKUnit.setEditable(false);
    protein_UKUnit.setEditable(false);
    fibre_UKUnit.setEditable(false);
    salt_UKUnit.setEditable(false);
    energyKCal_Bottle.setEditable(false);
    energyKJ_Bottle.setEditable(false);
    totalFat_Bottle.setEditable(false);
    saturatedFat_Bottle.setEditable(false);
    carbohydrates_Bottle.setEditable(false);
    totalSugars_Bottle.setEditable(false);
    sodium_Bottle.setEditable(false);
    protein_Bottle.setEditable(false);
    fibre_Bottle.setEditable(false);
    salt_Bottle.setEditable(false);
    // Values are recalculated only when the per-100ml field loses focus. A later change to
    // volumeOfLiquid does not refresh the bottle column until each field is left again. Example
    // for 200 kcal per 100ml: 200 / 4 = 50 per 25ml, and with volumeOfLiquid 0.7 the bottle value
    // is 200 * 10 * 0.7 = 1400.
    energyKCal.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent fe) {
        // Dividing by 4 turns a per-100ml value into a per-25ml value, matching the "per 25ml"
        // heading.
        energyKCal_UKUnit.setAmount(energyKCal.getAmount() / 4.0);
        // Multiplying by 10 gives the amount per litre, and then by volumeOfLiquid, so the bottle
        // volume is taken to be in litres.
        energyKCal_Bottle.setAmount(energyKCal.getAmount() * 10.0 * volumeOfLiquid.getAmount());
      }
    });
    // The nine listeners below repeat the energyKCal rule for their own nutrient; a change to the
    // formula has to be made in all ten.
    energyKJ.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent fe) {
        energyKJ_UKUnit.setAmount(energyKJ.getAmount() / 4.0);
        energyKJ_Bottle.setAmount(energyKJ.getAmount() * 10.0 * volumeOfLiquid.getAmount());
      }
    });
    totalFat.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent fe) {
        totalFat_UKUnit.setAmount(totalFat.getAmount() / 4.0);
        totalFat_Bottle.setAmount(totalFat.getAmount() * 10.0 * volumeOfLiquid.getAmount());
      }
    });
    saturatedFat.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent fe) {
        saturatedFat_UKUnit.setAmount(saturatedFat.getAmount() / 4.0);
        saturatedFat_Bottle.setAmount(saturatedFat.getAmount() * 10.0 * volumeOfLiquid.getAmount());
      }
    });
    carbohydrates.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent fe) {
        carbohydrates_UKUnit.setAmount(carbohydrates.getAmount() / 4.0);
        carbohydrates_Bottle.setAmount(carbohydrates.getAmount() * 10.0 * volumeOfLiquid.getAmount());
      }
    });
    totalSugars.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent fe) {
        totalSugars_UKUnit.setAmount(totalSugars.getAmount() / 4.0);
        totalSugars_Bottle.setAmount(totalSugars.getAmount() * 10.0 * volumeOfLiquid.getAmount());
      }
    });
    sodium.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent fe) {
        sodium_UKUnit.setAmount(sodium.getAmount() / 4.0);
        sodium_Bottle.setAmount(sodium.getAmount() * 10.0 * volumeOfLiquid.getAmount());
      }
    });
    protein.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent fe) {
        protein_UKUnit.setAmount(protein.getAmount() / 4.0);
        protein_Bottle.setAmount(protein.getAmount() * 10.0 * volumeOfLiquid.getAmount());
      }
    });
    fibre.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent fe) {
        fibre_UKUnit.setAmount(fibre.getAmount() / 4.0);
        fibre_Bottle.setAmount(fibre.getAmount() * 10.0 * volumeOfLiquid.getAmount());
      }
    });
    salt.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent fe) {
        salt_UKUnit.setAmount(salt.getAmount() / 4.0);
        salt_Bottle.setAmount(salt.getAmount() * 10.0 * volumeOfLiquid.getAmount());
      }
    });
    
    JPanel titlePanel1 = new JPanel();
    titlePanel1.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    titlePanel1.add(new JLabel("per 100ml"));
    
    JPanel titlePanel2 = new JPanel();
    titlePanel2.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    titlePanel2.add(new JLabel("per 25ml"));
    
    JPanel titlePanel3 = new JPanel();
    titlePanel3.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    titlePanel3.add(new JLabel("per Bottle"));
    
    JPanel labelsPanel = new JPanel();
    // 12 rows: one blank cell lines up with the column titles, then 11 nutrient labels. The label
    // order must stay the same as the field order in all three fields panels, or rows will be
    // mislabelled.
    labelsPanel.setLayout(new GridLayout(12, 0, 0, 7));
    // The empty label sits opposite the title panels so each label lines up with its field row.
    labelsPanel.add(new JLabel(""));
    labelsPanel.add(new JLabel("UK units: "));
    labelsPanel.add(new JLabel("Energy (kcal): "));
    labelsPanel.add(new JLabel("Energy (kj): "));
    labelsPanel.add(new JLabel("Total fat (g): "));
    labelsPanel.add(new JLabel("Saturated fat (g): "));
    labelsPanel.add(new JLabel("Carbohydrates (g): "));
    labelsPanel.add(new JLabel("Total sugars (g): "));
    labelsPanel.add(new JLabel("Sodium (g): "));
    labelsPanel.add(new JLabel("Protein (g): "));
    labelsPanel.add(new JLabel("Fibre (g): "));
    labelsPanel.add(new JLabel("Salt (g): "));
    
    JPanel fieldsPanel1 = new JPanel();
    // A vertical gap of 3 here against 7 for the labels allows for the taller text fields, so the
    // rows line up.
    fieldsPanel1.setLayout(new GridLayout(12, 0, 0, 3));
    fieldsPanel1.add(titlePanel1);
    fieldsPanel1.add(ukUnits);
    fieldsPanel1.add(energyKCal);
    fieldsPanel1.add(energyKJ);
    fieldsPanel1.add(totalFat);
    fieldsPanel1.add(saturatedFat);
    fieldsPanel1.add(carbohydrates);
    fieldsPanel1.add(totalSugars);
    fieldsPanel1.add(sodium);
    fieldsPanel1.add(protein);
    fieldsPanel1.add(fibre);
    fieldsPanel1.add(salt);

    JPanel fieldsPanel2 = new JPanel();
    fieldsPanel2.setLayout(new GridLayout(12, 0, 0, 3));
    fieldsPanel2.add(titlePanel2);
    fieldsPanel2.add(ukUnits_UKUnit);
    fieldsPanel2.add(energyKCal_UKUnit);
    fieldsPanel2.add(energyKJ_UKUnit);
    fieldsPanel2.add(totalFat_UKUnit);
    fieldsPanel2.add(saturatedFat_UKUnit);
    fieldsPanel2.add(carbohydrates_UKUnit);
    fieldsPanel2.add(totalSugars_UKUnit);
    fieldsPanel2.add(sodium_UKUnit);
    fieldsPanel2.add(protein_UKUnit);
    fieldsPanel2.add(fibre_UKUnit);
    fieldsPanel2.add(salt_UKUnit);

    JPanel fieldsPanel3 = new JPanel();
    fieldsPanel3.setLayout(new GridLayout(12, 0, 0, 3));
    fieldsPanel3.add(titlePanel3);
    fieldsPanel3.add(ukUnits_Bottle);
    fieldsPanel3.add(energyKCal_Bottle);
    fieldsPanel3.add(energyKJ_Bottle);
    fieldsPanel3.add(totalFat_Bottle);
    fieldsPanel3.add(saturatedFat_Bottle);
    fieldsPanel3.add(carbohydrates_Bottle);
    fieldsPanel3.add(totalSugars_Bottle);
    fieldsPanel3.add(sodium_Bottle);
    fieldsPanel3.add(protein_Bottle);
    fieldsPanel3.add(fibre_Bottle);
    fieldsPanel3.add(salt_Bottle);

    JPanel detailsPanel = new JPanel();
    detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    detailsPanel.add(labelsPanel);
    detailsPanel.add(fieldsPanel1);
    // The blank labels act as fixed-width spacers between the columns.
    detailsPanel.add(new JLabel("          "));
    detailsPanel.add(fieldsPanel2);
    detailsPanel.add(new JLabel("          "));
    detailsPanel.add(fieldsPanel3);
    
    JPanel nutritionalDetailsPanel = new JPanel();
    nutritionalDetailsPanel.setLayout(new BorderLayout(0, 5));
    nutritionalDetailsPanel.add(new JLabel("Product Nutritional Typical Values"), BorderLayout.NORTH);
    // SOUTH with a FlowLayout parent keeps the table at its preferred size instead of stretching.
    nutritionalDetailsPanel.add(detailsPanel, BorderLayout.SOUTH);

    JPanel nutritionalPanel = new JPanel();
    nutritionalPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    nutritionalPanel.add(nutritionalDetailsPanel);
    nutritionalPanel.setBorder(new EmptyBorder(10,10,0,0));
    
    return nutritionalPanel;
  }
  
  
  /**
   * Builds the cost area: the read-only raw material cost above a tabbed pane holding the price
   * build and the raw-material costs and products. It uses productCostPrice, rawMaterialCosts and
   * rawMaterialProducts, which must already be set.
   */
  private JPanel setupCostPricePanel() {
    // Read-only because no input path for it is shown here; its value has to come from elsewhere.
    rawMaterialCost.setEditable(false);
    
    JPanel rawMaterialCostPanel = new JPanel();
    rawMaterialCostPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    rawMaterialCostPanel.add(rawMaterialCost);

    JPanel labelsPanel1 = new JPanel();
    labelsPanel1.setLayout(new GridLayout(1, 0, 0, 7));
    labelsPanel1.add(new JLabel("Raw material cost: "));

    JPanel fieldsPanel1 = new JPanel();
    fieldsPanel1.setLayout(new GridLayout(1, 0, 0, 3));
    fieldsPanel1.add(rawMaterialCostPanel);

    JPanel detailsPanel = new JPanel();
    detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    detailsPanel.add(labelsPanel1);
    detailsPanel.add(fieldsPanel1);
    detailsPanel.setBorder(new EmptyBorder(5,8,5,0));
    
    // The wide right inset of 400 pushes the raw-material tables toward the left of the tab area.
    rawMaterialCosts.setBorder(new EmptyBorder(5,5,5,400));
    rawMaterialProducts.setBorder(new EmptyBorder(5,5,5,400));
    
    JTabbedPane rawMaterialPane = new JTabbedPane();
    // Tabs on the right form a nested tab strip inside the bottom-placed outer pane.
    rawMaterialPane.setTabPlacement(JTabbedPane.RIGHT);
    rawMaterialPane.add("Costs", rawMaterialCosts);
    rawMaterialPane.add("Products", rawMaterialProducts);
    
    JTabbedPane productCostPricePane = new JTabbedPane();
    productCostPricePane.setTabPlacement(JTabbedPane.BOTTOM);
    productCostPricePane.add("Price Build", productCostPrice);
    productCostPricePane.add("Raw Materials", rawMaterialPane);
    
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    panel.add(detailsPanel, BorderLayout.NORTH);
    panel.add(productCostPricePane, BorderLayout.CENTER);
    
    return panel;
  }
  
}
