package com.welrira.hsl;
import com.welrira.textfields.AmountField;
import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

class Product extends JPanel {

    private long productID;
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
    private AmountField cardboardWeightInnerPack = new AmountField(5);
    private AmountField plasticWeightInnerPack = new AmountField(5);

    private AmountField cardboardWeightCase = new AmountField(5);

    public long save() throws Exception {
        boolean insert = true;
        //throws an exception if a mandatory field is missing
        try {
            checkMand();
        } catch (Exception me) {
            throw me;
        }
        //check to see if a record with this ID exists
        String select = "select 0 from tblProduct where ID = " + productID;

        try {
            ResultSet rs = Params.db_statement.executeQuery(select);
            if (rs.next()) {
                insert = false;
            }
            rs.close();

        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        String productCode = null;
        String stemCode = null;
        String description = null;
        String shortDescription = null;
        String sazeracDescription = null;
        String inactive = "'F'";
        String primarySKU = "'F'";
        String includeOnRollingStockRpt = "'F'";
        String legalDueDiligence = "'F'";
        String detailsComplete = "'F'";
        String variety = null;
        String variant = null;
        String commodityCode = null;
        String bottleBarcode = null;
        String innerCaseBarcode = null;
        String caseBarcode = null;
        String bottleDutyStampCode = null;
        String sageProductCodeBottle = null;
        String sageProductCodeCase = null;
        String supplierCode = null;
        String storageTemperature = null;
        String legalName = null;
        String countryOfOrigin = null;
        String lotNumberLocation = null;
        String lotNumberSequence = null;
        String bottleHeight = null;
        String bottleWidth = null;
        String bottleDepth = null;
        String innerPackHeight = null;
        String innerPackWidth = null;
        String innerPackDepth = null;
        String caseHeight = null;
        String caseWidth = null;
        String caseDepth = null;
        String palletHeight = null;
        String palletWidth = null;
        String palletDepth = null;
        String otherWeightBottleDescription = null;
        String otherWeightBottleDescription2 = null;
        String otherWeightBottleDescription3 = null;
        String otherWeightInnerPackDescription = null;
        String otherWeightInnerPackDescription2 = null;
        String otherWeightInnerPackDescription3 = null;
        String otherWeightCaseDescription = null;
        String otherWeightCaseDescription2 = null;
        String otherWeightCaseDescription3 = null;

        if (!this.productCode.getText().equals("")) {
            productCode = "'" + StringManager.SQLStringFormat(this.productCode.getText()) + "'";
        }
        if (!this.stemCode.getText().equals("")) {
            stemCode = "'" + StringManager.SQLStringFormat(this.stemCode.getText()) + "'";
        }
        if (!this.description.getText().equals("")) {
            description = "'" + StringManager.SQLStringFormat(this.description.getText()) + "'";
        }
        if (this.shortDescription != null) {
            if (!this.shortDescription.equals("")) {
                shortDescription = "'" + StringManager.SQLStringFormat(this.shortDescription) + "'";
            }
        }
        if (!this.sazeracDescription.getText().equals("")) {
            sazeracDescription = "'" + StringManager.SQLStringFormat(this.sazeracDescription.getText()) + "'";
        }

        if (!this.commodityCode.getText().equals("")) {
            commodityCode = "'" + StringManager.SQLStringFormat(this.commodityCode.getText()) + "'";
        }
        if (!this.bottleBarcode.getText().equals("")) {
            bottleBarcode = "'" + StringManager.SQLStringFormat(this.bottleBarcode.getText()) + "'";
        }
        if (!this.innerCaseBarcode.getText().equals("")) {
            innerCaseBarcode = "'" + StringManager.SQLStringFormat(this.innerCaseBarcode.getText()) + "'";
        }
        if (!this.caseBarcode.getText().equals("")) {
            caseBarcode = "'" + StringManager.SQLStringFormat(this.caseBarcode.getText()) + "'";
        }
        if (!this.bottleDutyStampCode.getText().equals("")) {
            bottleDutyStampCode = "'" + StringManager.SQLStringFormat(this.bottleDutyStampCode.getText()) + "'";
        }
        if (!this.sageProductCodeBottle.getText().equals("")) {
            sageProductCodeBottle = "'" + StringManager.SQLStringFormat(this.sageProductCodeBottle.getText()) + "'";
        }
        if (!this.sageProductCodeCase.getText().equals("")) {
            sageProductCodeCase = "'" + StringManager.SQLStringFormat(this.sageProductCodeCase.getText()) + "'";
        }
        if (!this.supplierCode.getText().equals("")) {
            supplierCode = "'" + StringManager.SQLStringFormat(this.supplierCode.getText()) + "'";
        }
        if (!this.storageTemperature.getText().equals("")) {
            storageTemperature = "'" + StringManager.SQLStringFormat(this.storageTemperature.getText()) + "'";
        }
        if (!this.legalName.getText().equals("")) {
            legalName = "'" + StringManager.SQLStringFormat(this.legalName.getText()) + "'";
        }
        if (!this.countryOfOrigin.getText().equals("")) {
            countryOfOrigin = "'" + StringManager.SQLStringFormat(this.countryOfOrigin.getText()) + "'";
        }
        if (!this.lotNumberLocation.getText().equals("")) {
            lotNumberLocation = "'" + StringManager.SQLStringFormat(this.lotNumberLocation.getText()) + "'";
        }
        if (!this.lotNumberSequence.getText().equals("")) {
            lotNumberSequence = "'" + StringManager.SQLStringFormat(this.lotNumberSequence.getText()) + "'";
        }
        if (!this.bottleHeight.getText().equals("")) {
            bottleHeight = "'" + StringManager.SQLStringFormat(this.bottleHeight.getText()) + "'";
        }
        if (!this.bottleWidth.getText().equals("")) {
            bottleWidth = "'" + StringManager.SQLStringFormat(this.bottleWidth.getText()) + "'";
        }
        if (!this.bottleDepth.getText().equals("")) {
            bottleDepth = "'" + StringManager.SQLStringFormat(this.bottleDepth.getText()) + "'";
        }
        if (!this.innerPackHeight.getText().equals("")) {
            innerPackHeight = "'" + StringManager.SQLStringFormat(this.innerPackHeight.getText()) + "'";
        }
        if (!this.innerPackWidth.getText().equals("")) {
            innerPackWidth = "'" + StringManager.SQLStringFormat(this.innerPackWidth.getText()) + "'";
        }
        if (!this.innerPackDepth.getText().equals("")) {
            innerPackDepth = "'" + StringManager.SQLStringFormat(this.innerPackDepth.getText()) + "'";
        }
        if (!this.caseHeight.getText().equals("")) {
            caseHeight = "'" + StringManager.SQLStringFormat(this.caseHeight.getText()) + "'";
        }
        if (!this.caseWidth.getText().equals("")) {
            caseWidth = "'" + StringManager.SQLStringFormat(this.caseWidth.getText()) + "'";
        }
        if (!this.caseDepth.getText().equals("")) {
            caseDepth = "'" + StringManager.SQLStringFormat(this.caseDepth.getText()) + "'";
        }
        if (!this.palletHeight.getText().equals("")) {
            palletHeight = "'" + StringManager.SQLStringFormat(this.palletHeight.getText()) + "'";
        }
        if (!this.palletWidth.getText().equals("")) {
            palletWidth = "'" + StringManager.SQLStringFormat(this.palletWidth.getText()) + "'";
        }
        if (!this.palletDepth.getText().equals("")) {
            palletDepth = "'" + StringManager.SQLStringFormat(this.palletDepth.getText()) + "'";
        }
        if (!this.otherWeightBottleDescription.getText().equals("")) {
            otherWeightBottleDescription = "'" + StringManager.SQLStringFormat(this.otherWeightBottleDescription.getText()) + "'";
        }
        if (!this.otherWeightBottleDescription2.getText().equals("")) {
            otherWeightBottleDescription2 = "'" + StringManager.SQLStringFormat(this.otherWeightBottleDescription2.getText()) + "'";
        }
        if (!this.otherWeightBottleDescription3.getText().equals("")) {
            otherWeightBottleDescription3 = "'" + StringManager.SQLStringFormat(this.otherWeightBottleDescription3.getText()) + "'";
        }

        if (!this.otherWeightInnerPackDescription.getText().equals("")) {
            otherWeightInnerPackDescription = "'" + StringManager.SQLStringFormat(this.otherWeightInnerPackDescription.getText()) + "'";
        }
        if (!this.otherWeightInnerPackDescription2.getText().equals("")) {
            otherWeightInnerPackDescription2 = "'" + StringManager.SQLStringFormat(this.otherWeightInnerPackDescription2.getText()) + "'";
        }
        if (!this.otherWeightInnerPackDescription3.getText().equals("")) {
            otherWeightInnerPackDescription3 = "'" + StringManager.SQLStringFormat(this.otherWeightInnerPackDescription3.getText()) + "'";
        }

        if (!this.otherWeightCaseDescription.getText().equals("")) {
            otherWeightCaseDescription = "'" + StringManager.SQLStringFormat(this.otherWeightCaseDescription.getText()) + "'";
        }
        if (!this.otherWeightCaseDescription2.getText().equals("")) {
            otherWeightCaseDescription2 = "'" + StringManager.SQLStringFormat(this.otherWeightCaseDescription2.getText()) + "'";
        }
        if (!this.otherWeightCaseDescription3.getText().equals("")) {
            otherWeightCaseDescription3 = "'" + StringManager.SQLStringFormat(this.otherWeightCaseDescription3.getText()) + "'";
        }

        if (this.inactive.isSelected()) {
            inactive = "'T'";
        }
        if (this.primarySKU.isSelected()) {
            primarySKU = "'T'";
        }
        if (this.includeOnRollingStockRpt.isSelected()) {
            includeOnRollingStockRpt = "'T'";
        }
        if (this.legalDueDiligence.isSelected()) {
            legalDueDiligence = "'T'";
        }
        if (this.detailsComplete.isSelected()) {
            detailsComplete = "'T'";
        }
        if (this.variety.getSelectedItem() != null) {
            if (!((String) this.variety.getSelectedItem()).equals("")) {
                variety = "'" + StringManager.SQLStringFormat((String) this.variety.getSelectedItem()) + "'";
            }
        }
        if (this.variant.getSelectedItem() != null) {
            if (!((String) this.variant.getSelectedItem()).equals("")) {
                variant = "'" + StringManager.SQLStringFormat((String) this.variant.getSelectedItem()) + "'";
            }
        }

        String saveStatement = "";
        if (insert) {
            try {
                productID = IDGenerator.getID("tblProduct", "ID");
            } catch (Exception ex) {
                throw ex;
            }

            saveStatement = " insert into tblProduct"
                    + "\t(ID,"
                    + "\t ProductCode,"
                    + "\t StemCode,"
                    + "\t Description,"
                    + "\t ShortDescription,"
                    + "    SazeracDescription,"
                    + "\t SupplierID,"
                    + "\t Inactive,"
                    + "\t PrimarySKU,"
                    + "\t IncludeOnRollingStockRpt,"
                    + "\t BrandID,"
                    + "\t ProductCategoryID,"
                    + "\t Variety,"
                    + "\t Variant,"
                    + "\t AlcoholByVolume,"
                    + "\t VolumeOfLiquid,"
                    + "\t ProductLevelID,"
                    + "\t PalletTypeID,"
                    + "\t BottlesPerInnerPack,"
                    + "\t InnerPacksPerCase,"
                    + "\t BottlesPerCase,"
                    + "\t CasesPerLayer,"
                    + "\t LayersPerPalletInbound,"
                    + "\t CasesPerPalletInbound,"
                    + "\t LayersPerPalletOutbound,"
                    + "\t CasesPerPalletOutbound,"
                    + "\t DutyTypeID,"
                    + "\t CaseDuty,"
                    + "\t LeadTimeInWeeks,"
                    + "\t CommodityCode,"
                    + "\t BottleBarcode,"
                    + "\t InnerCaseBarcode,"
                    + "\t CaseBarcode,"
                    + "\t BottleDutyStampCode,"
                    + "\t SageProductCodeBottle,"
                    + "\t SageProductCodeCase,"
                    + "\t SupplierCode,"
                    + "\t StorageTemperature,"
                    + "\t LegalName,"
                    + "\t CountryOfOrigin,"
                    + "\t LotNumberLocation,"
                    + "\t LotNumberSequence,"
                    + "\t ShelfLifeDaysFromProduction,"
                    + "\t ShelfLifeDaysOnceOpened,"
                    + "\t LegalDueDiligence,"
                    + "\t DetailsComplete,"
                    + "\t BottleWeight,"
                    + "\t BottleHeight,"
                    + "\t BottleWidth,"
                    + "\t BottleDepth,"
                    + "\t InnerPackWeight,"
                    + "\t InnerPackHeight,"
                    + "\t InnerPackWidth,"
                    + "\t InnerPackDepth,"
                    + "\t CaseWeight,"
                    + "\t CaseHeight,"
                    + "\t CaseWidth,"
                    + "\t CaseDepth,"
                    + "\t PalletWeight,"
                    + "\t PalletHeight,"
                    + "\t PalletWidth,"
                    + "\t PalletDepth,"
                    + "\t GlassWeightBottle,"
                    + "\t CardboardWeightBottle,"
                    + "\t MetalWeightBottle,"
                    + "\t CorkWeightBottle,"
                    + "\t PlasticWeightBottle,"
                    + "\t WoodWeightBottle,"
                    + "\t SteelWeightBottle,"
                    + "\t WaxWeightBottle,"
                    + "\t CeramicWeightBottle,"
                    + "\t RubberWeightBottle,"
                    + "\t OtherWeightBottleDescription,"
                    + "\t OtherWeightBottle,"
                    + "\t OtherWeightBottleDescription2,"
                    + "\t OtherWeightBottle2,"
                    + "\t OtherWeightBottleDescription3,"
                    + "\t OtherWeightBottle3,"
                    + "\t CardboardWeightInnerPack,"
                    + "\t PlasticWeightInnerPack,"
                    + "\t WoodWeightInnerPack,"
                    + "\t SteelWeightInnerPack,"
                    + "\t AluminiumWeightInnerPack,"
                    + "\t OtherWeightInnerPackDescription,"
                    + "\t OtherWeightInnerPack,"
                    + "\t OtherWeightInnerPackDescription2,"
                    + "\t OtherWeightInnerPack2,"
                    + "\t OtherWeightInnerPackDescription3,"
                    + "\t OtherWeightInnerPack3,"
                    + "\t CardboardWeightCase,"
                    + "\t PlasticWeightCase,"
                    + "\t WoodWeightCase,"
                    + "\t CardboardLabelWeightCase,"
                    + "\t OtherWeightCaseDescription,"
                    + "\t OtherWeightCase,"
                    + "\t OtherWeightCaseDescription2,"
                    + "\t OtherWeightCase2,"
                    + "\t OtherWeightCaseDescription3,"
                    + "\t OtherWeightCase3,"
                    + "\t WoodWeightOther,"
                    + "\t PlasticWeightOther,"
                    + "    LiquidCostPerLitre,"
                    + "    RawMaterialCost) values ("
                    + "" + productID + ","
                    + productCode + ","
                    + stemCode + ","
                    + description + ","
                    + shortDescription + ","
                    + sazeracDescription + ","
                    + getSupplierID((String) supplier.getSelectedItem()) + ","
                    + inactive + ","
                    + primarySKU + ","
                    + includeOnRollingStockRpt + ","
                    + getBrandID((String) brand.getSelectedItem()) + ","
                    + getProductCategoryID((String) productCategory.getSelectedItem()) + ","
                    + variety + ","
                    + variant + ","
                    + Params.round(alcoholByVolume.getAmount(), 2) + ","
                    + Params.round(volumeOfLiquid.getAmount(), 4) + ","
                    + getProductLevelID((String) productLevel.getSelectedItem()) + ","
                    + getPalletTypeID((String) palletType.getSelectedItem()) + ","
                    + bottlesPerInnerPack.getNumber() + ","
                    + innerPacksPerCase.getNumber() + ","
                    + bottlesPerCase.getNumber() + ","
                    + casesPerLayer.getNumber() + ","
                    + layersPerPalletInbound.getNumber() + ","
                    + casesPerPalletInbound.getNumber() + ","
                    + layersPerPalletOutbound.getNumber() + ","
                    + casesPerPalletOutbound.getNumber() + ","
                    + dutyType.getSelectedIndex() + ","
                    + Params.round(caseDuty.getAmount(), 2) + ","
                    + leadTimeInWeeks.getAmount() + ","
                    + commodityCode + ","
                    + bottleBarcode + ","
                    + innerCaseBarcode + ","
                    + caseBarcode + ","
                    + bottleDutyStampCode + ","
                    + sageProductCodeBottle + ","
                    + sageProductCodeCase + ","
                    + supplierCode + ","
                    + storageTemperature + ","
                    + legalName + ","
                    + countryOfOrigin + ","
                    + lotNumberLocation + ","
                    + lotNumberSequence + ","
                    + shelfLifeDaysFromProduction.getNumber() + ","
                    + shelfLifeDaysOnceOpened.getNumber() + ","
                    + legalDueDiligence + ","
                    + detailsComplete + ","
                    + bottleWeight.getAmount() + ","
                    + bottleHeight + ","
                    + bottleWidth + ","
                    + bottleDepth + ","
                    + innerPackWeight.getAmount() + ","
                    + innerPackHeight + ","
                    + innerPackWidth + ","
                    + innerPackDepth + ","
                    + caseWeight.getAmount() + ","
                    + caseHeight + ","
                    + caseWidth + ","
                    + caseDepth + ","
                    + palletWeight.getAmount() + ","
                    + palletHeight + ","
                    + palletWidth + ","
                    + palletDepth + ","
                    + glassWeightBottle.getAmount() + ","
                    + cardboardWeightBottle.getAmount() + ","
                    + metalWeightBottle.getAmount() + ","
                    + corkWeightBottle.getAmount() + ","
                    + plasticWeightBottle.getAmount() + ","
                    + woodWeightBottle.getAmount() + ","
                    + steelWeightBottle.getAmount() + ","
                    + waxWeightBottle.getAmount() + ","
                    + ceramicWeightBottle.getAmount() + ","
                    + rubberWeightBottle.getAmount() + ","
                    + otherWeightBottleDescription + ","
                    + otherWeightBottle.getAmount() + ","
                    + otherWeightBottleDescription2 + ","
                    + otherWeightBottle2.getAmount() + ","
                    + otherWeightBottleDescription3 + ","
                    + otherWeightBottle3.getAmount() + ","
                    + cardboardWeightInnerPack.getAmount() + ","
                    + plasticWeightInnerPack.getAmount() + ","
                    + woodWeightInnerPack.getAmount() + ","
                    + steelWeightInnerPack.getAmount() + ","
                    + aluminiumWeightInnerPack.getAmount() + ","
                    + otherWeightInnerPackDescription + ","
                    + otherWeightInnerPack.getAmount() + ","
                    + otherWeightInnerPackDescription2 + ","
                    + otherWeightInnerPack2.getAmount() + ","
                    + otherWeightInnerPackDescription3 + ","
                    + otherWeightInnerPack3.getAmount() + ","
                    + cardboardWeightCase.getAmount() + ","
                    + plasticWeightCase.getAmount() + ","
                    + woodWeightCase.getAmount() + ","
                    + cardboardLabelWeightCase.getAmount() + ","
                    + otherWeightCaseDescription + ","
                    + otherWeightCase.getAmount() + ","
                    + otherWeightCaseDescription2 + ","
                    + otherWeightCase2.getAmount() + ","
                    + otherWeightCaseDescription3 + ","
                    + otherWeightCase3.getAmount() + ","
                    + woodWeightOther.getAmount() + ","
                    + plasticWeightOther.getAmount() + ","
                    + rawMaterialCosts.getLiquidCostPerLitre() + ","
                    + rawMaterialCost.getAmount() + ")";
        } else {
            saveStatement = " update tblProduct set"
                    + "    ProductCode = " + productCode + ","
                    + "\t     StemCode = " + stemCode + ","
                    + "\t     Description = " + description + ","
                    + "\t     ShortDescription = " + shortDescription + ","
                    + "\t     SazeracDescription = " + sazeracDescription + ","
                    + "\t     SupplierID = " + getSupplierID((String) supplier.getSelectedItem()) + ","
                    + "\t     Inactive = " + inactive + ","
                    + "\t     PrimarySKU = " + primarySKU + ","
                    + "\t     IncludeOnRollingStockRpt = " + includeOnRollingStockRpt + ","
                    + "\t     BrandID = " + getBrandID((String) brand.getSelectedItem()) + ","
                    + "\t     ProductCategoryID = " + getProductCategoryID((String) productCategory.getSelectedItem()) + ","
                    + "\t     Variety = " + variety + ","
                    + "\t     Variant = " + variant + ","
                    + "\t     AlcoholByVolume = " + Params.round(alcoholByVolume.getAmount(), 2) + ","
                    + "\t     VolumeOfLiquid = " + Params.round(volumeOfLiquid.getAmount(), 4) + ","
                    + "\t     ProductLevelID = " + getProductLevelID((String) productLevel.getSelectedItem()) + ","
                    + "\t     PalletTypeID = " + getPalletTypeID((String) palletType.getSelectedItem()) + ","
                    + "\t     BottlesPerInnerPack = " + bottlesPerInnerPack.getNumber() + ","
                    + "\t     InnerPacksPerCase = " + innerPacksPerCase.getNumber() + ","
                    + "\t     BottlesPerCase = " + bottlesPerCase.getNumber() + ","
                    + "\t     CasesPerLayer = " + casesPerLayer.getNumber() + ","
                    + "\t     LayersPerPalletInbound = " + layersPerPalletInbound.getNumber() + ","
                    + "\t     CasesPerPalletInbound = " + casesPerPalletInbound.getNumber() + ","
                    + "\t     LayersPerPalletOutbound = " + layersPerPalletOutbound.getNumber() + ","
                    + "\t     CasesPerPalletOutbound = " + casesPerPalletOutbound.getNumber() + ","
                    + "\t     DutyTypeID = " + dutyType.getSelectedIndex() + ","
                    + "\t     CaseDuty = " + Params.round(caseDuty.getAmount(), 2) + ","
                    + "\t     LeadTimeInWeeks = " + leadTimeInWeeks.getAmount() + ","
                    + "\t     CommodityCode = " + commodityCode + ","
                    + "\t     BottleBarcode = " + bottleBarcode + ","
                    + "\t     InnerCaseBarcode = " + innerCaseBarcode + ","
                    + "\t     CaseBarcode = " + caseBarcode + ","
                    + "\t     BottleDutyStampCode = " + bottleDutyStampCode + ","
                    + "\t     SageProductCodeBottle = " + sageProductCodeBottle + ","
                    + "\t     SageProductCodeCase = " + sageProductCodeCase + ","
                    + "\t     SupplierCode = " + supplierCode + ","
                    + "\t     StorageTemperature = " + storageTemperature + ","
                    + "\t     LegalName = " + legalName + ","
                    + "\t     CountryOfOrigin = " + countryOfOrigin + ","
                    + "\t     LotNumberLocation = " + lotNumberLocation + ","
                    + "\t     LotNumberSequence = " + lotNumberSequence + ","
                    + "\t     ShelfLifeDaysFromProduction = " + shelfLifeDaysFromProduction.getNumber() + ","
                    + "\t     ShelfLifeDaysOnceOpened = " + shelfLifeDaysOnceOpened.getNumber() + ","
                    + "\t     LegalDueDiligence = " + legalDueDiligence + ","
                    + "\t     DetailsComplete = " + detailsComplete + ","
                    + "\t     BottleWeight = " + bottleWeight.getAmount() + ","
                    + "\t     BottleHeight = " + bottleHeight + ","
                    + "\t     BottleWidth = " + bottleWidth + ","
                    + "\t     BottleDepth = " + bottleDepth + ","
                    + "\t     InnerPackWeight = " + innerPackWeight.getAmount() + ","
                    + "\t     InnerPackHeight = " + innerPackHeight + ","
                    + "\t     InnerPackWidth = " + innerPackWidth + ","
                    + "\t     InnerPackDepth = " + innerPackDepth + ","
                    + "\t     CaseWeight = " + caseWeight.getAmount() + ","
                    + "\t     CaseHeight = " + caseHeight + ","
                    + "\t     CaseWidth = " + caseWidth + ","
                    + "\t     CaseDepth = " + caseDepth + ","
                    + "\t     PalletWeight = " + palletWeight.getAmount() + ","
                    + "\t     PalletHeight = " + palletHeight + ","
                    + "\t     PalletWidth = " + palletWidth + ","
                    + "\t     PalletDepth = " + palletDepth + ","
                    + "\t     GlassWeightBottle = " + glassWeightBottle.getAmount() + ","
                    + "\t     CardboardWeightBottle = " + cardboardWeightBottle.getAmount() + ","
                    + "\t     MetalWeightBottle = " + metalWeightBottle.getAmount() + ","
                    + "\t     CorkWeightBottle = " + corkWeightBottle.getAmount() + ","
                    + "\t     PlasticWeightBottle = " + plasticWeightBottle.getAmount() + ","
                    + "\t     WoodWeightBottle = " + woodWeightBottle.getAmount() + ","
                    + "\t     SteelWeightBottle = " + steelWeightBottle.getAmount() + ","
                    + "\t     WaxWeightBottle = " + waxWeightBottle.getAmount() + ","
                    + "\t     CeramicWeightBottle = " + ceramicWeightBottle.getAmount() + ","
                    + "\t     RubberWeightBottle = " + rubberWeightBottle.getAmount() + ","
                    + "\t     OtherWeightBottleDescription = " + otherWeightBottleDescription + ","
                    + "\t     OtherWeightBottle = " + otherWeightBottle.getAmount() + ","
                    + "\t     OtherWeightBottleDescription2 = " + otherWeightBottleDescription2 + ","
                    + "\t     OtherWeightBottle2 = " + otherWeightBottle2.getAmount() + ","
                    + "\t     OtherWeightBottleDescription3 = " + otherWeightBottleDescription3 + ","
                    + "\t     OtherWeightBottle3 = " + otherWeightBottle3.getAmount() + ","
                    + "\t     CardboardWeightInnerPack = " + cardboardWeightInnerPack.getAmount() + ","
                    + "\t     PlasticWeightInnerPack = " + plasticWeightInnerPack.getAmount() + ","
                    + "\t     WoodWeightInnerPack = " + woodWeightInnerPack.getAmount() + ","
                    + "\t     SteelWeightInnerPack = " + steelWeightInnerPack.getAmount() + ","
                    + "\t     AluminiumWeightInnerPack = " + aluminiumWeightInnerPack.getAmount() + ","
                    + "\t     OtherWeightInnerPackDescription = " + otherWeightInnerPackDescription + ","
                    + "\t     OtherWeightInnerPack = " + otherWeightInnerPack.getAmount() + ","
                    + "\t     OtherWeightInnerPackDescription2 = " + otherWeightInnerPackDescription2 + ","
                    + "\t     OtherWeightInnerPack2 = " + otherWeightInnerPack2.getAmount() + ","
                    + "\t     OtherWeightInnerPackDescription3 = " + otherWeightInnerPackDescription3 + ","
                    + "\t     OtherWeightInnerPack3 = " + otherWeightInnerPack3.getAmount() + ","
                    + "\t     CardboardWeightCase = " + cardboardWeightCase.getAmount() + ","
                    + "\t     PlasticWeightCase = " + plasticWeightCase.getAmount() + ","
                    + "\t     WoodWeightCase = " + woodWeightCase.getAmount() + ","
                    + "\t     CardboardLabelWeightCase = " + cardboardLabelWeightCase.getAmount() + ","
                    + "\t     OtherWeightCaseDescription = " + otherWeightCaseDescription + ","
                    + "\t     OtherWeightCase = " + otherWeightCase.getAmount() + ","
                    + "\t     OtherWeightCaseDescription2 = " + otherWeightCaseDescription2 + ","
                    + "\t     OtherWeightCase2 = " + otherWeightCase2.getAmount() + ","
                    + "\t     OtherWeightCaseDescription3 = " + otherWeightCaseDescription3 + ","
                    + "\t     OtherWeightCase3 = " + otherWeightCase3.getAmount() + ","
                    + "\t     WoodWeightOther = " + woodWeightOther.getAmount() + ","
                    + "\t     PlasticWeightOther = " + plasticWeightOther.getAmount() + ","
                    + "        LiquidCostPerLitre = " + rawMaterialCosts.getLiquidCostPerLitre() + ","
                    + "        RawMaterialCost = " + rawMaterialCost.getAmount()
                    + " where  ID = " + productID;

        }
        try {

            Params.db_statement.executeUpdate(saveStatement);
            saveProductNutrition();
            ingredients.save(productID);
            productCostPrice.save(productID);
            marketingAccrual.save(productID);
            rawMaterialCosts.save(productID);
            rawMaterialProducts.save(productID);
            recyclability.save(productID);
            attachments.save(productID);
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
        foundProduct = true;
        return productID;
    }

}
