package com.welrira.hsl;
import com.welrira.textfields.AmountField;
import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextField;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Form panel for one product record: productID identifies the loaded record, 0 after clear(), and
 * the widgets hold its fields. The previous and next buttons step through records and are only
 * enabled when the caller says a neighbour exists.
 */
class Product extends JPanel {
    private long productID;
    private JButton previous = new JButton(Images.upIcon);
    private JButton next = new JButton(Images.downIcon);
    private TextField productCode = new TextField(6);
    private TextField stemCode = new TextField(6);
    private TextField description = new TextField(50);
    private String shortDescription = "";
    private AutoCompleteComboBox supplier = new AutoCompleteComboBox(new Vector<>());
    private JCheckBox inactive = new JCheckBox("Inactive", false);
    private JCheckBox primarySKU = new JCheckBox("Primary SKU", false);
    private JCheckBox includeOnRollingStockRpt = new JCheckBox("Include on rolling stock", false);
    private TextField sazeracDescription = new TextField(18);
    private AutoCompleteComboBox brand = new AutoCompleteComboBox(new Vector<>());
    private TextField brandOwnerName = new TextField(18);
    private AutoCompleteComboBox productCategory = new AutoCompleteComboBox(new Vector<>());
    private AutoCompleteComboBox variety = new AutoCompleteComboBox(new Vector<>());
    private AutoCompleteComboBox variant = new AutoCompleteComboBox(new Vector<>());
    private AmountField alcoholByVolume = new AmountField(5);
    private AmountField volumeOfLiquid = new AmountField(5);
    private AutoCompleteComboBox productLevel = new AutoCompleteComboBox(new Vector<>());
    private AutoCompleteComboBox palletType = new AutoCompleteComboBox(new Vector<>());
    private NumberField bottlesPerInnerPack = new NumberField(5);
    private NumberField innerPacksPerCase = new NumberField(5);
    private NumberField bottlesPerCase = new NumberField(5);
    private NumberField casesPerLayer = new NumberField(5);
    private NumberField layersPerPalletInbound = new NumberField(5);
    private NumberField casesPerPalletInbound = new NumberField(5);
    private NumberField layersPerPalletOutbound = new NumberField(5);
    private NumberField casesPerPalletOutbound = new NumberField(5);
    private AutoCompleteComboBox dutyType = new AutoCompleteComboBox(new Vector<>());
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
    private AmountField bottleWeight = new AmountField(5);
    private TextField bottleHeight = new TextField(5);
    private TextField bottleWidth = new TextField(5);
    private TextField bottleDepth = new TextField(5);
    private AmountField innerPackWeight = new AmountField(5);
    private TextField innerPackHeight = new TextField(5);
    private TextField innerPackWidth = new TextField(5);
    private TextField innerPackDepth = new TextField(5);
    private AmountField caseWeight = new AmountField(5);
    private TextField caseHeight = new TextField(5);
    private TextField caseWidth = new TextField(5);
    private TextField caseDepth = new TextField(5);
    private AmountField palletWeight = new AmountField(5);
    private TextField palletHeight = new TextField(5);
    private TextField palletWidth = new TextField(5);
    private TextField palletDepth = new TextField(5);
    private AmountField glassWeightBottle = new AmountField(5);
    private AmountField cardboardWeightBottle = new AmountField(5);
    private AmountField metalWeightBottle = new AmountField(5);
    private AmountField corkWeightBottle = new AmountField(5);
    private AmountField plasticWeightBottle = new AmountField(5);
    private AmountField woodWeightBottle = new AmountField(5);
    private AmountField steelWeightBottle = new AmountField(5);
    private AmountField waxWeightBottle = new AmountField(5);
    private AmountField ceramicWeightBottle = new AmountField(5);
    private AmountField rubberWeightBottle = new AmountField(5);
    private TextField otherWeightBottleDescription = new TextField(5);
    private AmountField otherWeightBottle = new AmountField(5);
    private TextField otherWeightBottleDescription2 = new TextField(5);
    private AmountField otherWeightBottle2 = new AmountField(5);
    private TextField otherWeightBottleDescription3 = new TextField(5);
    private AmountField otherWeightBottle3 = new AmountField(5);
    private ProductIngredient ingredients;

    /**
     * Resets every field on the form to its empty state so a new record can be typed or another
     * loaded. Each combo box goes back to index 0, so every combo box must hold at least one item
     * before this runs, or setSelectedIndex(0) fails.
     */
    public void clear() {
        // 0 marks the form as holding no stored record. find(long, boolean, boolean) relies on
        // clear() to reset this first and then overwrites it.
        productID = 0;
        // Navigation stays off after a reset. Only find(long, boolean, boolean) turns it back on,
        // and only as far as its arguments allow.
        previous.setEnabled(false);
        next.setEnabled(false);
        productCode.setText("");
        stemCode.setText("");
        description.setText("");
        // shortDescription has no widget of its own, so it must be reset here by hand or the
        // previous record's value would carry over.
        shortDescription = "";
        supplier.setSelectedIndex(0);
        inactive.setSelected(false);
        primarySKU.setSelected(false);
        includeOnRollingStockRpt.setSelected(false);
        sazeracDescription.setText("");
        brand.setSelectedIndex(0);
        brandOwnerName.setText("");
        productCategory.setSelectedIndex(0);
        variety.setSelectedIndex(0);
        variant.setSelectedIndex(0);
        // Amount and number fields are cleared through setAmount and setNumber, which declare
        // exceptions. Each call is wrapped on its own so one failure does not stop the rest of the
        // form from being cleared.
        try { alcoholByVolume.setAmount(""); } catch(Exception e) {}
        try { volumeOfLiquid.setAmount(""); } catch(Exception e) {}
        productLevel.setSelectedIndex(0);
        palletType.setSelectedIndex(0);
        try { bottlesPerInnerPack.setNumber(""); } catch(Exception e) {}
        try { innerPacksPerCase.setNumber(""); } catch(Exception e) {}
        try { bottlesPerCase.setNumber(""); } catch(Exception e) {}
        try { casesPerLayer.setNumber(""); } catch(Exception e) {}
        try { layersPerPalletInbound.setNumber(""); } catch(Exception e) {}
        try { casesPerPalletInbound.setNumber(""); } catch(Exception e) {}
        try { layersPerPalletOutbound.setNumber(""); } catch(Exception e) {}
        try { casesPerPalletOutbound.setNumber(""); } catch(Exception e) {}
        dutyType.setSelectedIndex(0);
        try { caseDuty.setAmount(""); } catch(Exception e) {}
        try { leadTimeInWeeks.setAmount(""); } catch(Exception e) {}
        commodityCode.setText("");
        bottleBarcode.setText("");
        innerCaseBarcode.setText("");
        caseBarcode.setText("");
        bottleDutyStampCode.setText("");
        sageProductCodeBottle.setText("");
        sageProductCodeCase.setText("");
        supplierCode.setText("");
        legalDueDiligence.setSelected(false);
        detailsComplete.setSelected(false);
        storageTemperature.setText("");
        legalName.setText("");
        countryOfOrigin.setText("");
        lotNumberLocation.setText("");
        lotNumberSequence.setText("");
        // These two number fields are blanked with setText rather than setNumber, so no exception
        // handling is needed here.
        shelfLifeDaysFromProduction.setText("");
        shelfLifeDaysOnceOpened.setText("");
        try { bottleWeight.setAmount(""); } catch(Exception e) {}
        bottleHeight.setText("");
        bottleWidth.setText("");
        bottleDepth.setText("");
        try { innerPackWeight.setAmount(""); } catch(Exception e) {}
        innerPackHeight.setText("");
        innerPackWidth.setText("");
        innerPackDepth.setText("");
        try { caseWeight.setAmount(""); } catch(Exception e) {}
        caseHeight.setText("");
        caseWidth.setText("");
        caseDepth.setText("");
        try { palletWeight.setAmount(""); } catch(Exception e) {}
        palletHeight.setText("");
        palletWidth.setText("");
        palletDepth.setText("");
        try { glassWeightBottle.setAmount(""); } catch(Exception e) {}
        try { cardboardWeightBottle.setAmount(""); } catch(Exception e) {}
        try { metalWeightBottle.setAmount(""); } catch(Exception e) {}
        try { corkWeightBottle.setAmount(""); } catch(Exception e) {}
        try { plasticWeightBottle.setAmount(""); } catch(Exception e) {}
        try { woodWeightBottle.setAmount(""); } catch(Exception e) {}
        try { steelWeightBottle.setAmount(""); } catch(Exception e) {}
        try { waxWeightBottle.setAmount(""); } catch(Exception e) {}
        try { ceramicWeightBottle.setAmount(""); } catch(Exception e) {}
        try { rubberWeightBottle.setAmount(""); } catch(Exception e) {}
        otherWeightBottleDescription.setText("");
        try { otherWeightBottle.setAmount(""); } catch(Exception e) {}
        otherWeightBottleDescription2.setText("");
        try { otherWeightBottle2.setAmount(""); } catch(Exception e) {}
        otherWeightBottleDescription3.setText("");
        try { otherWeightBottle3.setAmount(""); } catch(Exception e) {}
        try { cardboardWeightInnerPack.setAmount(""); } catch(Exception e) {}
        try { plasticWeightInnerPack.setAmount(""); } catch(Exception e) {}
        try { woodWeightInnerPack.setAmount(""); } catch(Exception e) {}
        try { steelWeightInnerPack.setAmount(""); } catch(Exception e) {}
        try { aluminiumWeightInnerPack.setAmount(""); } catch(Exception e) {}
        otherWeightInnerPackDescription.setText("");
        try { otherWeightInnerPack.setAmount(""); } catch(Exception e) {}
        otherWeightInnerPackDescription2.setText("");
        try { otherWeightInnerPack2.setAmount(""); } catch(Exception e) {}
        otherWeightInnerPackDescription3.setText("");
        try { otherWeightInnerPack3.setAmount(""); } catch(Exception e) {}
        try { cardboardWeightCase.setAmount(""); } catch(Exception e) {}
        try { plasticWeightCase.setAmount(""); } catch(Exception e) {}
        try { woodWeightCase.setAmount(""); } catch(Exception e) {}
        try { cardboardLabelWeightCase.setAmount(""); } catch(Exception e) {}
        otherWeightCaseDescription.setText("");
        try { otherWeightCase.setAmount(""); } catch(Exception e) {}
        otherWeightCaseDescription2.setText("");
        try { otherWeightCase2.setAmount(""); } catch(Exception e) {}
        otherWeightCaseDescription3.setText("");
        try { otherWeightCase3.setAmount(""); } catch(Exception e) {}
        try { woodWeightOther.setAmount(""); } catch(Exception e) {}
        try { plasticWeightOther.setAmount(""); } catch(Exception e) {}
        rawMaterialCost.setText("");
        vegetarian.setSelectedIndex(0);
        vegan.setSelectedIndex(0);
        coeliac.setSelectedIndex(0);
        lactoseIntolerant.setSelectedIndex(0);
        nutAllergy.setSelectedIndex(0);
        sesameAllergy.setSelectedIndex(0);
        organic.setSelectedIndex(0);
        kosher.setSelectedIndex(0);
        halal.setSelectedIndex(0);
        organicallyCertified.setSelectedIndex(0);
        kosherCertified.setSelectedIndex(0);
        halalCertified.setSelectedIndex(0);
        biodynamicallyCertified.setSelectedIndex(0);
        fairtradeCertified.setSelectedIndex(0);
        gmoCertified.setSelectedIndex(0);
        presenceOfGMO.setSelectedIndex(0);
        presenceOfIrradiation.setSelectedIndex(0);
        containsEgg.setSelectedIndex(0);
        containsFish.setSelectedIndex(0);
        containsCrustacean.setSelectedIndex(0);
        containsMollusc.setSelectedIndex(0);
        containsMilk.setSelectedIndex(0);
        containsPeanut.setSelectedIndex(0);
        containsTreeNut.setSelectedIndex(0);
        containsSesameSeed.setSelectedIndex(0);
        containsCelery.setSelectedIndex(0);
        containsMustard.setSelectedIndex(0);
        containsSoyabeans.setSelectedIndex(0);
        containsSulphite.setSelectedIndex(0);
        containsGluten.setSelectedIndex(0);
        containsLupin.setSelectedIndex(0);
        containsWheatRyeBarleyOats.setSelectedIndex(0);
        containsMaize.setSelectedIndex(0);
        containsAdditives.setSelectedIndex(0);
        containsGMAdditives.setSelectedIndex(0);
        containsArtificialFlavours.setSelectedIndex(0);
        containsPreservatives.setSelectedIndex(0);
        containsGlutamates.setSelectedIndex(0);
        containsMRM.setSelectedIndex(0);
        containsGMFoodstuffs.setSelectedIndex(0);
        containsIrradiatedFoodstuffs.setSelectedIndex(0);
        containsPalmOil.setSelectedIndex(0);
        containsAspartame.setSelectedIndex(0);
        containsBenzoates.setSelectedIndex(0);
        containsCacao.setSelectedIndex(0);
        containsCaffeine.setSelectedIndex(0);
        containsEggBasedFiningAgent.setSelectedIndex(0);
        containsGlycyrrhizinicAcid.setSelectedIndex(0);
        containsHydrogenatedVegetableOils.setSelectedIndex(0);
        containsECCompliantEgg.setSelectedIndex(0);
        containsMilkBasedFiningAgent.setSelectedIndex(0);
        containsSulphiteAmmoniaCaramel.setSelectedIndex(0);
        containsTitaniumDioxide.setSelectedIndex(0);
        contaminationRiskEgg.setSelectedIndex(0);
        contaminationRiskFish.setSelectedIndex(0);
        contaminationRiskCrustacean.setSelectedIndex(0);
        contaminationRiskMollusc.setSelectedIndex(0);
        contaminationRiskMilk.setSelectedIndex(0);
        contaminationRiskPeanut.setSelectedIndex(0);
        contaminationRiskTreeNut.setSelectedIndex(0);
        contaminationRiskSesameSeed.setSelectedIndex(0);
        contaminationRiskCelery.setSelectedIndex(0);
        contaminationRiskMustard.setSelectedIndex(0);
        contaminationRiskSoyabeans.setSelectedIndex(0);
        contaminationRiskSulphite.setSelectedIndex(0);
        contaminationRiskGluten.setSelectedIndex(0);
        contaminationRiskLupin.setSelectedIndex(0);
        contaminationRiskWheatRyeBarleyOats.setSelectedIndex(0);
        contaminationRiskMaize.setSelectedIndex(0);
        contaminationRiskAdditives.setSelectedIndex(0);
        contaminationRiskGMAdditives.setSelectedIndex(0);
        contaminationRiskArtificialFlavours.setSelectedIndex(0);
        contaminationRiskPreservatives.setSelectedIndex(0);
        contaminationRiskGlutamates.setSelectedIndex(0);
        contaminationRiskMRM.setSelectedIndex(0);
        contaminationRiskGMFoodstuffs.setSelectedIndex(0);
        contaminationRiskIrradiatedFoodstuffs.setSelectedIndex(0);
        contaminationRiskPalmOil.setSelectedIndex(0);
        processedUsingEggBasedFiningAgents.setSelectedIndex(0);
        processedUsingMilkBasedFiningAgents.setSelectedIndex(0);
        processedUsingFishBasedFiningAgents.setSelectedIndex(0);
        processedUsingPorkBasedFiningAgents.setSelectedIndex(0);
        processedUsingCrustaceanBasedFiningAgents.setSelectedIndex(0);
        suitabilityAndAllergensChecked.setSelectedIndex(0);
        // A null date leaves the review date empty instead of putting in a default date.
        lastReviewedDate.setSelectedDate(null);
        try { energyKCal.setAmount(""); } catch(Exception e) {}
        try { energyKJ.setAmount(""); } catch(Exception e) {}
        try { totalFat.setAmount(""); } catch(Exception e) {}
        try { saturatedFat.setAmount(""); } catch(Exception e) {}
        try { carbohydrates.setAmount(""); } catch(Exception e) {}
        try { totalSugars.setAmount(""); } catch(Exception e) {}
        try { sodium.setAmount(""); } catch(Exception e) {}
        try { protein.setAmount(""); } catch(Exception e) {}
        try { fibre.setAmount(""); } catch(Exception e) {}
        try { salt.setAmount(""); } catch(Exception e) {}
        // The per-litre liquid cost is set to zero before rawMaterialCosts.clear() is called
        // further down. Keep these two steps in this order when changing either one.
        rawMaterialCosts.setLiquidCostPerLitre(0.0F);
        // The child sections each reset their own contents. ingredients is not set where it is
        // declared, so it must be assigned before clear() is first called.
        ingredients.clear();
        productCostPrice.clear();
        marketingAccrual.clear();
        rawMaterialCosts.clear();
        rawMaterialProducts.clear();
        recyclability.clear();
        attachments.clear();

        // The form now holds no found record, so code that checks foundProduct will treat the form
        // as empty until a lookup succeeds.
        foundProduct = false;

        // The cursor returns to the product code, the first field a user fills in to start a new
        // entry or a lookup.
        productCode.requestFocus();
    }

    /**
     * Loads the record with the given productID. clear() runs first so no field from the earlier
     * record survives into the new one. The ID and the navigation state are then set before the
     * lookup runs. Any exception from the lookup goes to the caller, and the form is left cleared
     * apart from the ID and the button states.
     */
    public void find(long productID, boolean enablePrevious, boolean enableNext) throws Exception {
        clear();
        // Set after clear(), because clear() sets productID back to 0. Doing it the other way
        // round would lose the ID.
        this.productID = productID;
        previous.setEnabled(enablePrevious);
        next.setEnabled(enableNext);
        // The no-argument find() does the lookup using the productID set above.
        find();
    }

}
