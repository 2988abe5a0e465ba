package com.welrira.hsl;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextField;
import java.awt.Dimension;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Used to store the general detailed data specific to a product
 * e.g. weight, barcode etc.
 */
class Product extends JPanel {

    private TextField productCode = new TextField(6);
    private AutoCompleteComboBox supplier = new AutoCompleteComboBox(new Vector<>());
    private JCheckBox inactive = new JCheckBox ("Inactive", false);
    private TextField sazeracDescription = new TextField(18);
    private AutoCompleteComboBox brand = new AutoCompleteComboBox(new Vector<>());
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
    private JCheckBox legalDueDiligence = new JCheckBox ("", false);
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
    private AmountField cardboardWeightInnerPack = new AmountField(5);
    private AmountField plasticWeightInnerPack = new AmountField(5);
    private AmountField woodWeightInnerPack = new AmountField(5);
    private AmountField steelWeightInnerPack = new AmountField(5);
    private AmountField aluminiumWeightInnerPack = new AmountField(5);
    private TextField otherWeightInnerPackDescription = new TextField(5);
    private AmountField otherWeightInnerPack = new AmountField(5);
    private TextField otherWeightInnerPackDescription2 = new TextField(5);
    private ProductAttachments attachments;

    /**
     * Switches the whole form between read-only and editable in one call. Text, number and amount
     * fields use setEditable, which keeps their contents visible and selectable while locked.
     * Combo boxes and check boxes have no editable-text mode here, so they are turned off with
     * setEnabled instead. Any field added to the form must also be added here, or it will stay
     * editable when the rest of the form is locked.
     */
    private void setUpdateable(boolean updateable) {
        this.productCode.setEditable(updateable);
        this.supplier.setEnabled(updateable);
        this.inactive.setEnabled(updateable);
        this.sazeracDescription.setEditable(updateable);
        this.brand.setEnabled(updateable);
        this.productCategory.setEnabled(updateable);
        this.variety.setEnabled(updateable);
        this.variant.setEnabled(updateable);
        this.alcoholByVolume.setEditable(updateable);
        this.volumeOfLiquid.setEditable(updateable);
        this.productLevel.setEnabled(updateable);
        this.palletType.setEnabled(updateable);
        this.bottlesPerInnerPack.setEditable(updateable);
        this.innerPacksPerCase.setEditable(updateable);
        this.bottlesPerCase.setEditable(updateable);
        this.casesPerLayer.setEditable(updateable);
        this.layersPerPalletInbound.setEditable(updateable);
        this.casesPerPalletInbound.setEditable(updateable);
        this.layersPerPalletOutbound.setEditable(updateable);
        this.casesPerPalletOutbound.setEditable(updateable);
        this.dutyType.setEnabled(updateable);
        this.caseDuty.setEditable(updateable);
        this.leadTimeInWeeks.setEditable(updateable);
        this.commodityCode.setEditable(updateable);
        this.bottleBarcode.setEditable(updateable);
        this.innerCaseBarcode.setEditable(updateable);
        this.caseBarcode.setEditable(updateable);
        this.bottleDutyStampCode.setEditable(updateable);
        this.sageProductCodeBottle.setEditable(updateable);
        this.sageProductCodeCase.setEditable(updateable);
        this.supplierCode.setEditable(updateable);
        this.legalDueDiligence.setEnabled(updateable);
        this.storageTemperature.setEditable(updateable);
        this.legalName.setEditable(updateable);
        this.countryOfOrigin.setEditable(updateable);
        this.lotNumberLocation.setEditable(updateable);
        this.lotNumberSequence.setEditable(updateable);
        this.shelfLifeDaysFromProduction.setEditable(updateable);
        this.shelfLifeDaysOnceOpened.setEditable(updateable);
        this.bottleWeight.setEditable(updateable);
        this.bottleHeight.setEditable(updateable);
        this.bottleWidth.setEditable(updateable);
        this.bottleDepth.setEditable(updateable);
        this.innerPackWeight.setEditable(updateable);
        this.innerPackHeight.setEditable(updateable);
        this.innerPackWidth.setEditable(updateable);
        this.innerPackDepth.setEditable(updateable);
        this.caseWeight.setEditable(updateable);
        this.caseHeight.setEditable(updateable);
        this.caseWidth.setEditable(updateable);
        this.caseDepth.setEditable(updateable);
        this.palletWeight.setEditable(updateable);
        this.palletHeight.setEditable(updateable);
        this.palletWidth.setEditable(updateable);
        this.palletDepth.setEditable(updateable);
        this.glassWeightBottle.setEditable(updateable);
        this.cardboardWeightBottle.setEditable(updateable);
        this.metalWeightBottle.setEditable(updateable);
        this.corkWeightBottle.setEditable(updateable);
        this.plasticWeightBottle.setEditable(updateable);
        this.woodWeightBottle.setEditable(updateable);
        this.steelWeightBottle.setEditable(updateable);
        this.waxWeightBottle.setEditable(updateable);
        this.ceramicWeightBottle.setEditable(updateable);
        this.rubberWeightBottle.setEditable(updateable);
        this.otherWeightBottleDescription.setEditable(updateable);
        this.otherWeightBottle.setEditable(updateable);
        this.otherWeightBottleDescription2.setEditable(updateable);
        this.otherWeightBottle2.setEditable(updateable);
        this.otherWeightBottleDescription3.setEditable(updateable);
        this.otherWeightBottle3.setEditable(updateable);
        this.cardboardWeightInnerPack.setEditable(updateable);
        this.plasticWeightInnerPack.setEditable(updateable);
        this.woodWeightInnerPack.setEditable(updateable);
        this.steelWeightInnerPack.setEditable(updateable);
        this.aluminiumWeightInnerPack.setEditable(updateable);
        this.otherWeightInnerPackDescription.setEditable(updateable);
        this.otherWeightInnerPack.setEditable(updateable);
        this.otherWeightInnerPackDescription2.setEditable(updateable);
        this.otherWeightInnerPack2.setEditable(updateable);
        this.otherWeightInnerPackDescription3.setEditable(updateable);
        this.otherWeightInnerPack3.setEditable(updateable);
        this.cardboardWeightCase.setEditable(updateable);
        this.plasticWeightCase.setEditable(updateable);
        this.woodWeightCase.setEditable(updateable);
        this.cardboardLabelWeightCase.setEditable(updateable);
        this.otherWeightCaseDescription.setEditable(updateable);
        this.otherWeightCase.setEditable(updateable);
        this.otherWeightCaseDescription2.setEditable(updateable);
        this.otherWeightCase2.setEditable(updateable);
        this.otherWeightCaseDescription3.setEditable(updateable);
        this.otherWeightCase3.setEditable(updateable);
        this.woodWeightOther.setEditable(updateable);
        this.plasticWeightOther.setEditable(updateable);
        this.rawMaterialCost.setEditable(updateable);
        this.vegetarian.setEnabled(updateable);
        this.vegan.setEnabled(updateable);
        this.coeliac.setEnabled(updateable);
        this.lactoseIntolerant.setEnabled(updateable);
        this.nutAllergy.setEnabled(updateable);
        this.sesameAllergy.setEnabled(updateable);
        this.organic.setEnabled(updateable);
        this.kosher.setEnabled(updateable);
        this.halal.setEnabled(updateable);
        this.organicallyCertified.setEnabled(updateable);
        this.kosherCertified.setEnabled(updateable);
        this.halalCertified.setEnabled(updateable);
        this.biodynamicallyCertified.setEnabled(updateable);
        this.fairtradeCertified.setEnabled(updateable);
        this.gmoCertified.setEnabled(updateable);
        this.presenceOfGMO.setEnabled(updateable);
        this.presenceOfIrradiation.setEnabled(updateable);
        this.containsEgg.setEnabled(updateable);
        this.containsFish.setEnabled(updateable);
        this.containsCrustacean.setEnabled(updateable);
        this.containsMollusc.setEnabled(updateable);
        this.containsMilk.setEnabled(updateable);
        this.containsPeanut.setEnabled(updateable);
        this.containsTreeNut.setEnabled(updateable);
        this.containsSesameSeed.setEnabled(updateable);
        this.containsCelery.setEnabled(updateable);
        this.containsMustard.setEnabled(updateable);
        this.containsSoyabeans.setEnabled(updateable);
        this.containsSulphite.setEnabled(updateable);
        this.containsGluten.setEnabled(updateable);
        this.containsLupin.setEnabled(updateable);
        this.containsWheatRyeBarleyOats.setEnabled(updateable);
        this.containsMaize.setEnabled(updateable);
        this.containsAdditives.setEnabled(updateable);
        this.containsGMAdditives.setEnabled(updateable);
        this.containsArtificialFlavours.setEnabled(updateable);
        this.containsPreservatives.setEnabled(updateable);
        this.containsGlutamates.setEnabled(updateable);
        this.containsMRM.setEnabled(updateable);
        this.containsGMFoodstuffs.setEnabled(updateable);
        this.containsIrradiatedFoodstuffs.setEnabled(updateable);
        this.containsPalmOil.setEnabled(updateable);
        this.containsAspartame.setEnabled(updateable);
        this.containsBenzoates.setEnabled(updateable);
        this.containsCacao.setEnabled(updateable);
        this.containsCaffeine.setEnabled(updateable);
        this.containsEggBasedFiningAgent.setEnabled(updateable);
        this.containsGlycyrrhizinicAcid.setEnabled(updateable);
        this.containsHydrogenatedVegetableOils.setEnabled(updateable);
        this.containsECCompliantEgg.setEnabled(updateable);
        this.containsMilkBasedFiningAgent.setEnabled(updateable);
        this.containsSulphiteAmmoniaCaramel.setEnabled(updateable);
        this.containsTitaniumDioxide.setEnabled(updateable);
        this.contaminationRiskEgg.setEnabled(updateable);
        this.contaminationRiskFish.setEnabled(updateable);
        this.contaminationRiskCrustacean.setEnabled(updateable);
        this.contaminationRiskMollusc.setEnabled(updateable);
        this.contaminationRiskMilk.setEnabled(updateable);
        this.contaminationRiskPeanut.setEnabled(updateable);
        this.contaminationRiskTreeNut.setEnabled(updateable);
        this.contaminationRiskSesameSeed.setEnabled(updateable);
        this.contaminationRiskCelery.setEnabled(updateable);
        this.contaminationRiskMustard.setEnabled(updateable);
        this.contaminationRiskSoyabeans.setEnabled(updateable);
        this.contaminationRiskSulphite.setEnabled(updateable);
        this.contaminationRiskGluten.setEnabled(updateable);
        this.contaminationRiskLupin.setEnabled(updateable);
        this.contaminationRiskWheatRyeBarleyOats.setEnabled(updateable);
        this.contaminationRiskMaize.setEnabled(updateable);
        this.contaminationRiskAdditives.setEnabled(updateable);
        this.contaminationRiskGMAdditives.setEnabled(updateable);
        this.contaminationRiskArtificialFlavours.setEnabled(updateable);
        this.contaminationRiskPreservatives.setEnabled(updateable);
        this.contaminationRiskGlutamates.setEnabled(updateable);
        this.contaminationRiskMRM.setEnabled(updateable);
        this.contaminationRiskGMFoodstuffs.setEnabled(updateable);
        this.contaminationRiskIrradiatedFoodstuffs.setEnabled(updateable);
        this.contaminationRiskPalmOil.setEnabled(updateable);
        this.processedUsingEggBasedFiningAgents.setEnabled(updateable);
        this.processedUsingMilkBasedFiningAgents.setEnabled(updateable);
        this.processedUsingFishBasedFiningAgents.setEnabled(updateable);
        this.processedUsingPorkBasedFiningAgents.setEnabled(updateable);
        this.processedUsingCrustaceanBasedFiningAgents.setEnabled(updateable);
        this.suitabilityAndAllergensChecked.setEnabled(updateable);
        this.lastReviewedDate.setEnabled(updateable);
        this.energyKCal.setEditable(updateable);
        this.energyKJ.setEditable(updateable);
        this.totalFat.setEditable(updateable);
        this.saturatedFat.setEditable(updateable);
        this.carbohydrates.setEditable(updateable);
        this.totalSugars.setEditable(updateable);
        this.sodium.setEditable(updateable);
        this.protein.setEditable(updateable);
        this.fibre.setEditable(updateable);
        this.salt.setEditable(updateable);
        // The ingredients, recyclability and attachments sections manage their own controls, so
        // the flag is passed on to them rather than set on each of their fields.
        this.ingredients.setUpdateable(updateable);
        this.recyclability.setUpdateable(updateable);
        this.attachments.setUpdateable(updateable);
    }

    /**
     * Looks up a name by its position in the parallel supplierIDs and supplierNames vectors, which
     * getSuppliers fills in step. The int is autoboxed, and Vector.indexOf compares with equals,
     * so it matches by value. Returns null when the ID is not in the list.
     */
    private String getSupplierName(int supplierID) {
        String supplierName = null;
        int i = supplierIDs.indexOf(supplierID);
        if (i >= 0) {
            supplierName = supplierNames.elementAt(i);
        }
        return supplierName;
    }

    /**
     * Reverse lookup of getSupplierName. Both a blank name and an unknown name give 0, because
     * index 0 holds the ID 0 paired with "". When two suppliers share the same trimmed name,
     * indexOf finds the first, so both map to the first one's ID.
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
     * Reloads the supplier list from the database and hands it to the supplier combo box. Only
     * rows with SupplierType = 1 are loaded, sorted by name.
     */
    private void getSuppliers() throws Exception {
        // Both vectors are cleared and refilled together so that position i in one always belongs
        // with position i in the other. Filling only one of them would break every lookup by
        // index.
        supplierIDs.removeAllElements();
        supplierNames.removeAllElements();
        // Index 0 is a blank choice with ID 0. It lets the combo box show "no supplier", and it
        // makes any lookup that finds nothing fall back to 0.
        supplierIDs.addElement(new Integer(0));
        supplierNames.addElement("");
        String query = " select ID," +
                "\t Name from" +
                "\t tblSupplier where " +
                " SupplierType = 1" +
                " order by Name";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                int supplierID = resultSet.getInt(1);
                String supplierName = resultSet.getString(2);
                // Names are trimmed so that lookups by the text shown in the combo box match. A
                // null name is kept as null so that the two vectors stay the same length.
                if (supplierName != null) supplierName = supplierName.trim();
                supplierIDs.addElement(new Integer(supplierID));
                supplierNames.addElement(supplierName);
            }
            resultSet.close();
        } catch(java.sql.SQLException ex) {
            throw new Exception(ex.getMessage() +
                    " [" + ex.getSQLState() +
                    "] Database error code:" + ex.getErrorCode());
        }
        // The combo box gets the supplierNames vector itself. Any later change to that vector
        // therefore has to keep the blank entry first.
        this.supplier.setDataList(supplierNames);
        this.supplier.setPreferredSize(new Dimension(500,20));
    }

    /**
     * Same lookup as getSupplierName, using the brand vectors. Returns null for an unknown ID.
     */
    private String getBrandName(int brandID) {
        String brandName = null;
        int i = brandIDs.indexOf(brandID);
        if (i >= 0) {
            brandName = brandNames.elementAt(i);
        }
        return brandName;
    }

    /**
     * Owner names are kept in a third vector that runs parallel to brandIDs, so the brand's index
     * selects its owner. A brand with no owner returns null, and an unknown brand ID also returns
     * null.
     */
    private String getBrandOwnerName(int brandID) {
        String brandOwnerName = null;
        int i = brandIDs.indexOf(brandID);
        if (i >= 0) {
            brandOwnerName = brandOwnerNames.elementAt(i);
        }
        return brandOwnerName;
    }

    /**
     * Returns 0 for a blank or unknown brand name. With duplicate names, the first brand's ID is
     * returned.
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
     * Reloads brands sorted by name, together with each brand's owner name. The three vectors are
     * cleared and filled in step.
     */
    private void getBrands() throws Exception {
        brandIDs.removeAllElements();
        brandNames.removeAllElements();
        brandOwnerNames.removeAllElements();
        // The blank entry at index 0 has ID 0 and an empty owner name, which keeps all three
        // vectors aligned.
        brandIDs.addElement(new Integer(0));
        brandNames.addElement("");
        brandOwnerNames.addElement("");
        // The left join keeps brands that have no matching owner. Their owner name arrives as null
        // and is stored as null.
        String query = " select tblBrand.ID," +
                "\t tblBrand.Name," +
                "        tblBrandOwner.Name from" +
                "\t tblBrand left join tblBrandOwner on" +
                "     tblBrandOwner.ID = tblBrand.BrandOwnerID" +
                " order by tblBrand.Name";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                int brandID = resultSet.getInt(1);
                String brandName = resultSet.getString(2);
                String brandOwnerName = resultSet.getString(3);
                if (brandName != null) brandName = brandName.trim();
                if (brandOwnerName != null) brandOwnerName = brandOwnerName.trim();
                brandIDs.addElement(new Integer(brandID));
                brandNames.addElement(brandName);
                brandOwnerNames.addElement(brandOwnerName);
            }
            resultSet.close();
        } catch(java.sql.SQLException ex) {
            throw new Exception(ex.getMessage() +
                    " [" + ex.getSQLState() +
                    "] Database error code:" + ex.getErrorCode());
        }
        this.brand.setDataList(brandNames);
        // Brand, category, variety and variant all share the same 202-pixel width. The supplier
        // box above is wider, at 500 pixels.
        this.brand.setPreferredSize(new Dimension(202,20));
    }

    /**
     * Same lookup as for suppliers, over the product category vectors. Returns null for an unknown
     * ID.
     */
    private String getProductCategoryName(int productCategoryID) {
        String productCategoryName = null;
        int i = productCategoryIDs.indexOf(productCategoryID);
        if (i >= 0) {
            productCategoryName = productCategoryNames.elementAt(i);
        }
        return productCategoryName;
    }

    /**
     * Returns 0 for a blank or unknown category name. With duplicate names, the first ID is
     * returned.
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
     * Reloads categories sorted by name, with the blank ID-0 entry at index 0.
     */
    private void getProductCategories() throws Exception {
        productCategoryIDs.removeAllElements();
        productCategoryNames.removeAllElements();
        productCategoryIDs.addElement(new Integer(0));
        productCategoryNames.addElement("");
        String query = " select ID," +
                "\t Name from" +
                "\t tblProductCategory order by Name";
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            while (resultSet.next()) {
                int productCategoryID = resultSet.getInt(1);
                String productCategoryName = resultSet.getString(2);
                if (productCategoryName != null) productCategoryName = productCategoryName.trim();
                productCategoryIDs.addElement(new Integer(productCategoryID));
                productCategoryNames.addElement(productCategoryName);
            }
            resultSet.close();
        } catch(java.sql.SQLException ex) {
            throw new Exception(ex.getMessage() +
                    " [" + ex.getSQLState() +
                    "] Database error code:" + ex.getErrorCode());
        }
        this.productCategory.setDataList(productCategoryNames);
        this.productCategory.setPreferredSize(new Dimension(202,20));
    }

    /**
     * Builds the variety choices from the distinct Variety values already stored in tblProduct.
     * The list is narrowed by the brand and category currently selected, so it should be reloaded
     * whenever either of them changes.
     */
    private void getVarieties() throws Exception {
        varieties.removeAllElements();
        // The blank entry at index 0 stands for no variety. Varieties have no IDs, so the list
        // holds only the text.
        varieties.addElement("");
        String query = " select DISTINCT Variety from" +
                "\t tblProduct where " +
                " Variety is not null";
        // Index 0 is the blank entry, so a filter is added only when a real brand is selected. For
        // example, if the selected brand resolves to ID 7, the query gains " and BrandID = 7". A
        // selected name missing from brandNames resolves to 0 and adds "BrandID = 0".
        if (brand.getSelectedIndex() > 0) {
            query += " and " +
                "    BrandID = " + getBrandID((String)brand.getSelectedItem());
        }
        // The category filter works the same way as the brand filter. When both are set they are
        // combined with "and".
        if (productCategory.getSelectedIndex() > 0) {
            query += " and " +
                "    ProductCategoryID = " + getProductCategoryID((String)productCategory.getSelectedItem());
        }
        // The order by has to come after all of the optional where conditions have been appended.
        query += " order by Variety";
        try {
            // This query runs on db_statement2, not on db_statement, which the brand and category
            // loaders use.
            ResultSet resultSet = Params.db_statement2.executeQuery(query);
            while (resultSet.next()) {
                String variety = resultSet.getString(1);
                // Rows with a null Variety are already excluded by the query. The trim means that
                // values differing only in surrounding spaces can still appear as separate
                // entries, because DISTINCT was applied to the untrimmed text.
                if (variety != null) variety = variety.trim();
                varieties.addElement(variety);
            }
            resultSet.close();
        } catch(java.sql.SQLException ex) {
            throw new Exception(ex.getMessage() +
                    " [" + ex.getSQLState() +
                    "] Database error code:" + ex.getErrorCode());
        }
        this.variety.setDataList(varieties);
        this.variety.setPreferredSize(new Dimension(202,20));
    }

    /**
     * Loads the distinct Variant values from tblProduct. Unlike varieties, this list is not
     * filtered by brand or category, so it always covers every product.
     */
    private void getVariants() throws Exception {
        variants.removeAllElements();
        variants.addElement("");
        String query = " select DISTINCT Variant from" +
                "\t tblProduct where " +
                " Variant is not null order by Variant";
        try {
            ResultSet resultSet = Params.db_statement2.executeQuery(query);
            while (resultSet.next()) {
                String variant = resultSet.getString(1);
                if (variant != null) variant = variant.trim();
                variants.addElement(variant);
            }
            resultSet.close();
        } catch(java.sql.SQLException ex) {
            throw new Exception(ex.getMessage() +
                    " [" + ex.getSQLState() +
                    "] Database error code:" + ex.getErrorCode());
        }
        this.variant.setDataList(variants);
        this.variant.setPreferredSize(new Dimension(202,20));
    }

    /**
     * Same lookup as for suppliers, over the product level vectors. Returns null for an unknown
     * ID.
     */
    private String getProductLevelName(int productLevelID) {
        String productLevelName = null;
        int i = productLevelIDs.indexOf(productLevelID);
        if (i >= 0) {
            productLevelName = productLevelNames.elementAt(i);
        }
        return productLevelName;
    }

    /**
     * Returns 0 for a blank or unknown product level name. With duplicate names, the first ID is
     * returned.
     */
    private int getProductLevelID(String productLevelName) {
        Integer productLevelID = new Integer(0);
        int i = productLevelNames.indexOf(productLevelName);
        if (i >= 0) {
            productLevelID = productLevelIDs.elementAt(i);
        }
        return productLevelID;
    }

}
