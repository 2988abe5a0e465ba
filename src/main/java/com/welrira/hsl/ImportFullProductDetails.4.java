package com.welrira.hsl;

import com.welrira.textfields.LightDateField;
import com.welrira.utils.StringManager;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ImportFullProductDetails {

    class ImportDataThread extends Thread {

        private void loadProductData(
                int row,
                String productCode,
                String description,
                String sazeracDescription,
                int supplierID,
                String lotNumberLocation,
                String lotNumberSequence,
                int brandID,
                String brand,
                int productCategoryID,
                String productCategory,
                String variety,
                String variant,
                float volumeOfLiquid,
                float alcoholByVolume,
                int palletTypeID,
                int bottlesPerInnerPack,
                int innerPacksPerCase,
                int bottlesPerCase,
                int casesPerLayer,
                int layersPerPalletInbound,
                int casesPerPalletInbound,
                int layersPerPalletOutbound,
                int casesPerPalletOutbound,
                String commodityCode,
                String caseBarcode,
                String innerPackBarcode,
                String bottleBarcode,
                String countryOfOrigin,
                int shelfLifeDaysFromProduction,
                int shelfLifeDaysOnceOpened,
                String storageTemperature,
                float bottleWeight,
                float bottleDepth,
                float bottleWidth,
                float bottleHeight,
                float innerPackWeight,
                float innerPackDepth,
                float innerPackWidth,
                float innerPackHeight,
                float caseWeight,
                float caseDepth,
                float caseWidth,
                float caseHeight,
                float palletWeight,
                float palletDepth,
                float palletWidth,
                float palletHeight,
                float glassWeightBottle,
                float cardboardWeightBottle,
                float metalWeightBottle,
                float corkWeightBottle,
                float plasticWeightBottle,
                float woodWeightBottle,
                float steelWeightBottle,
                float waxWeightBottle,
                float ceramicWeightBottle,
                float rubberWeightBottle,
                float cardboardWeightInnerPack,
                float plasticWeightInnerPack,
                float woodWeightInnerPack,
                float steelWeightInnerPack,
                float aluminiumWeightInnerPack,
                float cardboardWeightCase,
                float plasticWeightCase,
                float woodWeightCase,
                float cardboardLabelWeightCase,
                float woodWeightOther,
                float plasticWeightOther,
                String productIngredients,
                String coeliac,
                String lactoseIntolerant,
                String nutAllergy,
                String sesameAllergy,
                String vegan,
                String vegetarian,
                String biodynamicallyCertified,
                String fairtradeCertified,
                String halal,
                String halalCertified,
                String kosher,
                String kosherCertified,
                String organic,
                String organicallyCertified,
                String gmoCertified,
                String presenceOfGMO,
                String presenceOfIrradiation,
                String containsCelery,
                String contaminationRiskCelery,
                String containsGluten,
                String contaminationRiskGluten,
                String containsCrustacean,
                String contaminationRiskCrustacean,
                String containsEgg,
                String contaminationRiskEgg,
                String containsFish,
                String contaminationRiskFish,
                String containsLupin,
                String contaminationRiskLupin,
                String containsMilk,
                String contaminationRiskMilk,
                String containsMollusc,
                String contaminationRiskMollusc,
                String containsMustard,
                String contaminationRiskMustard,
                String containsPeanut,
                String contaminationRiskPeanut,
                String containsSesameSeed,
                String contaminationRiskSesameSeed,
                String containsSoyabeans,
                String contaminationRiskSoyabeans,
                String containsSulphite,
                String contaminationRiskSulphite,
                String containsTreeNut,
                String contaminationRiskTreeNut,
                String containsGlutamates,
                String containsAdditives,
                String containsArtificialFlavours,
                String containsAspartame,
                String containsBenzoates,
                String containsCacao,
                String containsCaffeine,
                String containsGMFoodstuffs,
                String containsEggBasedFiningAgent,
                String containsGlycyrrhizinicAcid,
                String containsGMAdditives,
                String containsHydrogenatedVegetableOils,
                String containsECCompliantEgg,
                String containsIrradiatedFoodstuffs,
                String containsMaize,
                String containsMilkBasedFiningAgent,
                String containsMRM,
                String containsPalmOil,
                String containsPreservatives,
                String containsSulphiteAmmoniaCaramel,
                String containsTitaniumDioxide,
                String containsWheatRyeBarleyOats,
                String processedUsingEggBasedFiningAgents,
                String processedUsingMilkBasedFiningAgents,
                String processedUsingFishBasedFiningAgents,
                String processedUsingPorkBasedFiningAgents,
                String processedUsingCrustaceanBasedFiningAgents,
                LightDateField lastReviewedDate,
                float energyKCal,
                float energyKJ,
                float totalFat,
                float saturatedFat,
                float carbohydrates,
                float totalSugars,
                float sodium,
                float protein,
                float fibre,
                float salt,
                float bottleGlassPreConsumerRecycledContent,
                float bottleGlassPostConsumerRecycledContent,
                String bottleGlassRenewableSource,
                String bottleGlassOnPackRecyclingLabelDisplayed,
                String bottleGlassGreenDotSymbol,
                float bottlePaperPreConsumerRecycledContent,
                float bottlePaperPostConsumerRecycledContent,
                String bottlePaperRenewableSource,
                String bottlePaperOnPackRecyclingLabelDisplayed,
                String bottlePaperGreenDotSymbol,
                float bottleAluminiumPreConsumerRecycledContent,
                float bottleAluminiumPostConsumerRecycledContent,
                String bottleAluminiumRenewableSource,
                String bottleAluminiumOnPackRecyclingLabelDisplayed,
                String bottleAluminiumGreenDotSymbol,
                float bottleCorkPreConsumerRecycledContent,
                float bottleCorkPostConsumerRecycledContent,
                String bottleCorkRenewableSource,
                String bottleCorkOnPackRecyclingLabelDisplayed,
                String bottleCorkGreenDotSymbol,
                String bottlePlasticTypeOfPlastic,
                float bottlePlasticPreConsumerRecycledContent,
                float bottlePlasticPostConsumerRecycledContent,
                String bottlePlasticRenewableSource,
                String bottlePlasticOnPackRecyclingLabelDisplayed,
                String bottlePlasticGreenDotSymbol,
                float bottleWoodPreConsumerRecycledContent,
                float bottleWoodPostConsumerRecycledContent,
                String bottleWoodRenewableSource,
                String bottleWoodOnPackRecyclingLabelDisplayed,
                String bottleWoodGreenDotSymbol,
                float bottleSteelPreConsumerRecycledContent,
                float bottleSteelPostConsumerRecycledContent,
                String bottleSteelRenewableSource,
                String bottleSteelOnPackRecyclingLabelDisplayed,
                String bottleSteelGreenDotSymbol,
                float bottleWaxPreConsumerRecycledContent,
                float bottleWaxPostConsumerRecycledContent,
                String bottleWaxRenewableSource,
                String bottleWaxOnPackRecyclingLabelDisplayed,
                String bottleWaxGreenDotSymbol,
                float innerCasePaperPreConsumerRecycledContent,
                float innerCasePaperPostConsumerRecycledContent,
                String innerCasePaperRenewableSource,
                String innerCasePaperOnPackRecyclingLabelDisplayed,
                String innerCasePaperGreenDotSymbol,
                String innerCasePlasticTypeOfPlastic,
                float innerCasePlasticPreConsumerRecycledContent,
                float innerCasePlasticPostConsumerRecycledContent,
                String innerCasePlasticRenewableSource,
                String innerCasePlasticOnPackRecyclingLabelDisplayed,
                String innerCasePlasticGreenDotSymbol,
                float innerCaseWoodPreConsumerRecycledContent,
                float innerCaseWoodPostConsumerRecycledContent,
                String innerCaseWoodRenewableSource,
                String innerCaseWoodOnPackRecyclingLabelDisplayed,
                String innerCaseWoodGreenDotSymbol,
                float outerCasePaperPreConsumerRecycledContent,
                float outerCasePaperPostConsumerRecycledContent,
                String outerCasePaperRenewableSource,
                String outerCasePaperOnPackRecyclingLabelDisplayed,
                String outerCasePaperGreenDotSymbol,
                String outerCasePlasticTypeOfPlastic,
                float outerCasePlasticPreConsumerRecycledContent,
                float outerCasePlasticPostConsumerRecycledContent,
                String outerCasePlasticRenewableSource,
                String outerCasePlasticOnPackRecyclingLabelDisplayed,
                String outerCasePlasticGreenDotSymbol,
                float palletWoodPreConsumerRecycledContent,
                float palletWoodPostConsumerRecycledContent,
                String palletWoodRenewableSource,
                String palletWoodOnPackRecyclingLabelDisplayed,
                String palletWoodGreenDotSymbol,
                String palletPlasticTypeOfPlastic,
                float palletPlasticPreConsumerRecycledContent,
                float palletPlasticPostConsumerRecycledContent,
                String palletPlasticRenewableSource,
                String palletPlasticOnPackRecyclingLabelDisplayed,
                String palletPlasticGreenDotSymbol
        ) throws Exception {
            if (description == null || description.equals("")) {
                description = getProductDescription(2, brand, productCategory, variety, variant, alcoholByVolume, bottlesPerCase, volumeOfLiquid);
            }

            if (productCode != null) {
                productCode = "'" + StringManager.SQLStringFormat(productCode.trim()) + "'";
            }
            if (description != null) {
                description = "'" + StringManager.SQLStringFormat(description) + "'";
            }

            // The SazeracDescription will either be populated with a value or set to the null text string
            if (sazeracDescription != null) {
                sazeracDescription = "'" + StringManager.SQLStringFormat(sazeracDescription) + "'";
            }

            if (variety != null) {
                variety = "'" + StringManager.SQLStringFormat(variety) + "'";
            }

            if (variant != null) {
                variant = "'" + StringManager.SQLStringFormat(variant) + "'";
            }

            if (lotNumberLocation != null) {
                lotNumberLocation = "'" + StringManager.SQLStringFormat(lotNumberLocation) + "'";
            }
            if (lotNumberSequence != null) {
                lotNumberSequence = "'" + StringManager.SQLStringFormat(lotNumberSequence) + "'";
            }

            if (commodityCode != null) {
                commodityCode = "'" + StringManager.SQLStringFormat(commodityCode) + "'";
            }

            if (caseBarcode != null) {
                caseBarcode = "'" + StringManager.SQLStringFormat(caseBarcode) + "'";
            }

            if (innerPackBarcode != null) {
                innerPackBarcode = "'" + StringManager.SQLStringFormat(innerPackBarcode) + "'";
            }

            if (bottleBarcode != null) {
                bottleBarcode = "'" + StringManager.SQLStringFormat(bottleBarcode) + "'";
            }

            if (countryOfOrigin != null) {
                countryOfOrigin = "'" + StringManager.SQLStringFormat(countryOfOrigin) + "'";
            }
            if (storageTemperature != null) {
                storageTemperature = "'" + StringManager.SQLStringFormat(storageTemperature) + "'";
            }

            if (productIngredients != null) {
                productIngredients = "'" + StringManager.SQLStringFormat(productIngredients) + "'";
            }

            // At this point we have all of the details for a single product, so we can now save it
            // First, work out if the product already exists
            boolean exists = false;
            long productID = 0;
            String query = " select ID from   tblProduct where  ProductCode = " + productCode;
            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                if (resultSet.next()) {
                    productID = resultSet.getLong(1);
                    exists = true;
                }
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // At this point, if we have not found the existing product in the system, we can save a new one, otherwise we update the existing one
            String saveStatement = "";
            if (exists) {
                saveStatement = " update tblProduct set    ProductCode = " + productCode + ",\t Description = " + description + ",\t SazeracDescription = " + sazeracDescription + ",\t SupplierID = " + supplierID + ",\t BrandID = " + brandID + ",\t ProductCategoryID = " + productCategoryID + ",\t Variety = " + variety + ",\t Variant = " + variant + ",\t Inactive = 'F',\t IncludeOnRollingStockRpt = 'T',\t AlcoholByVolume = " + Params.round(alcoholByVolume, 2) + ",\t VolumeOfLiquid = " + Params.round((volumeOfLiquid * 100), 4) + ",\t PalletTypeID = " + palletTypeID + ",\t BottlesPerInnerPack = " + bottlesPerInnerPack + ",\t InnerPacksPerCase = " + innerPacksPerCase + ",\t BottlesPerCase = " + bottlesPerCase + ",\t CasesPerLayer = " + casesPerLayer + ",\t LayersPerPalletInbound = " + layersPerPalletInbound + ",\t CasesPerPalletInbound = " + casesPerPalletInbound + ",\t LayersPerPalletOutbound = " + layersPerPalletOutbound + ",\t CasesPerPalletOutbound = " + casesPerPalletOutbound + ",\t CommodityCode = " + commodityCode + ",\t BottleBarcode = " + bottleBarcode + ",\t CaseBarcode = " + caseBarcode + ",\t StorageTemperature = " + storageTemperature + ",\t CountryOfOrigin = " + countryOfOrigin + ",\t LotNumberLocation = " + lotNumberLocation + ",\t LotNumberSequence = " + lotNumberSequence + ",\t ShelfLifeDaysFromProduction = " + shelfLifeDaysFromProduction + ",\t ShelfLifeDaysOnceOpened = " + shelfLifeDaysOnceOpened + ",\t BottleWeight = " + bottleWeight + ",\t BottleHeight = " + bottleHeight + ",\t BottleWidth = " + bottleWidth + ",\t BottleDepth = " + bottleDepth + ",\t InnerPackWeight = " + innerPackWeight + ",\t InnerPackHeight = " + innerPackHeight + ",\t InnerPackWidth = " + innerPackWidth + ",\t InnerPackDepth = " + innerPackDepth + ",\t CaseWeight = " + caseWeight + ",\t CaseHeight = " + caseHeight + ",\t CaseWidth = " + caseWidth + ",\t CaseDepth = " + caseDepth + ",\t PalletWeight = " + palletWeight + ",\t PalletHeight = " + palletHeight + ",\t PalletWidth = " + palletWidth + ",\t PalletDepth = " + palletDepth + ",\t GlassWeightBottle = " + glassWeightBottle + ",\t CardboardWeightBottle = " + cardboardWeightBottle + ",\t MetalWeightBottle = " + metalWeightBottle + ",\t CorkWeightBottle = " + corkWeightBottle + ",\t PlasticWeightBottle = " + plasticWeightBottle + ",\t WoodWeightBottle = " + woodWeightBottle + ",\t SteelWeightBottle = " + steelWeightBottle + ",\t WaxWeightBottle = " + waxWeightBottle + ",\t CeramicWeightBottle = " + ceramicWeightBottle + ",\t RubberWeightBottle = " + rubberWeightBottle + ",\t CardboardWeightInnerPack = " + cardboardWeightInnerPack + ",\t PlasticWeightInnerPack = " + plasticWeightInnerPack + ",\t WoodWeightInnerPack = " + woodWeightInnerPack + ",\t SteelWeightInnerPack = " + steelWeightInnerPack + ",\t AluminiumWeightInnerPack = " + aluminiumWeightInnerPack + ",\t CardboardWeightCase = " + cardboardWeightCase + ",\t PlasticWeightCase = " + plasticWeightCase + ",\t WoodWeightCase = " + woodWeightCase + ",\t CardboardLabelWeightCase = " + cardboardLabelWeightCase + ",\t WoodWeightOther = " + woodWeightOther + ",\t PlasticWeightOther = " + plasticWeightOther
                        + " where  ID = " + productID;
            } else {
                productID = IDGenerator.getID("tblProduct", "ID");
                saveStatement = " insert into tblProduct   (ID,    ProductCode,    Description,    SazeracDescription,    SupplierID,    BrandID,    ProductCategoryID,    Variety,    Variant,    Inactive,    IncludeOnRollingStockRpt,    AlcoholByVolume,    VolumeOfLiquid,    PalletTypeID,    BottlesPerInnerPack,    InnerPacksPerCase,    BottlesPerCase,    CasesPerLayer,    LayersPerPalletInbound,    CasesPerPalletInbound,    LayersPerPalletOutbound,    CasesPerPalletOutbound,    CommodityCode,    BottleBarcode,    CaseBarcode,    StorageTemperature,    CountryOfOrigin,    LotNumberLocation,    LotNumberSequence,    ShelfLifeDaysFromProduction,    ShelfLifeDaysOnceOpened,    BottleWeight,    BottleHeight,    BottleWidth,    BottleDepth,    InnerPackWeight,    InnerPackHeight,    InnerPackWidth,    InnerPackDepth,    CaseWeight,    CaseHeight,    CaseWidth,    CaseDepth,    PalletWeight,    PalletHeight,    PalletWidth,    PalletDepth,    GlassWeightBottle,    CardboardWeightBottle,    MetalWeightBottle,    CorkWeightBottle,    PlasticWeightBottle,    WoodWeightBottle,    SteelWeightBottle,    WaxWeightBottle,    CeramicWeightBottle,    RubberWeightBottle,    CardboardWeightInnerPack,    PlasticWeightInnerPack,    WoodWeightInnerPack,    SteelWeightInnerPack,    AluminiumWeightInnerPack,    CardboardWeightCase,    PlasticWeightCase,    WoodWeightCase,    CardboardLabelWeightCase,    WoodWeightOther,    PlasticWeightOther) values (" + productID + "," + productCode + "," + description + "," + sazeracDescription + "," + supplierID + "," + brandID + "," + productCategoryID + "," + variety + "," + variant + ",'F','T'," + Params.round(alcoholByVolume, 2) + "," + Params.round((volumeOfLiquid * 100), 4) + "," + palletTypeID + "," + bottlesPerInnerPack + "," + innerPacksPerCase + "," + bottlesPerCase + "," + casesPerLayer + "," + layersPerPalletInbound + "," + casesPerPalletInbound + "," + layersPerPalletOutbound + "," + casesPerPalletOutbound + "," + commodityCode + "," + bottleBarcode + "," + caseBarcode + "," + storageTemperature + "," + countryOfOrigin + "," + lotNumberLocation + "," + lotNumberSequence + "," + shelfLifeDaysFromProduction + "," + shelfLifeDaysOnceOpened + "," + bottleWeight + "," + bottleHeight + "," + bottleWidth + "," + bottleDepth + "," + innerPackWeight + "," + innerPackHeight + "," + innerPackWidth + "," + innerPackDepth + "," + caseWeight + "," + caseHeight + "," + caseWidth + "," + caseDepth + "," + palletWeight + "," + palletHeight + "," + palletWidth + "," + palletDepth + "," + glassWeightBottle + "," + cardboardWeightBottle + "," + metalWeightBottle + "," + corkWeightBottle + "," + plasticWeightBottle + "," + woodWeightBottle + "," + steelWeightBottle + "," + waxWeightBottle + "," + ceramicWeightBottle + "," + rubberWeightBottle + "," + cardboardWeightInnerPack + "," + plasticWeightInnerPack + "," + woodWeightInnerPack + "," + steelWeightInnerPack + "," + aluminiumWeightInnerPack + "," + cardboardWeightCase + "," + plasticWeightCase + "," + woodWeightCase + "," + cardboardLabelWeightCase + "," + woodWeightOther + "," + plasticWeightOther + ")";
            }

            try {
                Params.db_statement.executeUpdate(saveStatement);
            } catch (SQLException ex) {
                try {
                    Params.db.rollback();
                } catch (SQLException ex1) {
                }
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            } catch (Exception ex) {
                try {
                    Params.db.rollback();
                } catch (SQLException ex1) {
                }
                throw ex;
            }

            // Now save the nutritional data for the product
            exists = false;
            query = " select 0 from   tblProductNutrition where  ProductID = " + productID;
            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                if (resultSet.next()) {
                    exists = true;
                }
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            if (exists == false) {
                saveStatement = " insert into tblProductNutrition   (ProductID,    Vegetarian,    Vegan,    Coeliac,    LactoseIntolerant,    NutAllergy,    SesameAllergy,    Organic,    Kosher,    Halal,    OrganicallyCertified,    KosherCertified,    HalalCertified,    BiodynamicallyCertified,    FairtradeCertified,    GMOCertified,    PresenceOfGMO,    PresenceOfIrradiation,    ContainsEgg,    ContainsFish,    ContainsCrustacean,    ContainsMollusc,    ContainsMilk,    ContainsPeanut,    ContainsTreeNut,    ContainsSesameSeed,    ContainsCelery,    ContainsMustard,    ContainsSoyabeans,    ContainsSulphite,    ContainsGluten,    ContainsLupin,    ContainsWheatRyeBarleyOats,    ContainsMaize,    ContainsAdditives,    ContainsGMAdditives,    ContainsArtificialFlavours,    ContainsPreservatives,    ContainsGlutamates,    ContainsMRM,    ContainsGMFoodstuffs,    ContainsIrradiatedFoodstuffs,    ContainsPalmOil,    ContainsAspartame,    ContainsBenzoates,    ContainsCacao,    ContainsCaffeine,    ContainsEggBasedFiningAgent,    ContainsGlycyrrhizinicAcid,    ContainsHydrogenatedVegetableOils,    ContainsECCompliantEgg,    ContainsMilkBasedFiningAgent,    ContainsSulphiteAmmoniaCaramel,    ContainsTitaniumDioxide,    ContaminationRiskEgg,    ContaminationRiskFish,    ContaminationRiskCrustacean,    ContaminationRiskMollusc,    ContaminationRiskMilk,    ContaminationRiskPeanut,    ContaminationRiskTreeNut,    ContaminationRiskSesameSeed,    ContaminationRiskCelery,    ContaminationRiskMustard,    ContaminationRiskSoyabeans,    ContaminationRiskSulphite,    ContaminationRiskGluten,    ContaminationRiskLupin,    ProcessedUsingEggBasedFiningAgents,    ProcessedUsingMilkBasedFiningAgents,    ProcessedUsingFishBasedFiningAgents,    ProcessedUsingPorkBasedFiningAgents,    ProcessedUsingCrustaceanBasedFiningAgents,    LastReviewedDate,    EnergyKCal,    EnergyKJ,    TotalFat,    SaturatedFat,    Carbohydrates,    TotalSugars,    Sodium,    Protein,    Fibre,    Salt) values (" + productID + "," + vegetarian + "," + vegan + "," + coeliac + "," + lactoseIntolerant + "," + nutAllergy + "," + sesameAllergy + "," + organic + "," + kosher + "," + halal + "," + organicallyCertified + "," + kosherCertified + "," + halalCertified + "," + biodynamicallyCertified + "," + fairtradeCertified + "," + gmoCertified + "," + presenceOfGMO + "," + presenceOfIrradiation + "," + containsEgg + "," + containsFish + "," + containsCrustacean + "," + containsMollusc + "," + containsMilk + "," + containsPeanut + "," + containsTreeNut + "," + containsSesameSeed + "," + containsCelery + "," + containsMustard + "," + containsSoyabeans + "," + containsSulphite + "," + containsGluten + "," + containsLupin + "," + containsWheatRyeBarleyOats + "," + containsMaize + "," + containsAdditives + "," + containsGMAdditives + "," + containsArtificialFlavours + "," + containsPreservatives + "," + containsGlutamates + "," + containsMRM + "," + containsGMFoodstuffs + "," + containsIrradiatedFoodstuffs + "," + containsPalmOil + "," + containsAspartame + "," + containsBenzoates + "," + containsCacao + "," + containsCaffeine + "," + containsEggBasedFiningAgent + "," + containsGlycyrrhizinicAcid + "," + containsHydrogenatedVegetableOils + "," + containsECCompliantEgg + "," + containsMilkBasedFiningAgent + "," + containsSulphiteAmmoniaCaramel + "," + containsTitaniumDioxide + "," + contaminationRiskEgg + "," + contaminationRiskFish + "," + contaminationRiskCrustacean + "," + contaminationRiskMollusc + "," + contaminationRiskMilk + "," + contaminationRiskPeanut + "," + contaminationRiskTreeNut + "," + contaminationRiskSesameSeed + "," + contaminationRiskCelery + "," + contaminationRiskMustard + "," + contaminationRiskSoyabeans + "," + contaminationRiskSulphite + "," + contaminationRiskGluten + "," + contaminationRiskLupin + "," + processedUsingEggBasedFiningAgents + "," + processedUsingMilkBasedFiningAgents + "," + processedUsingFishBasedFiningAgents + "," + processedUsingPorkBasedFiningAgents + "," + processedUsingCrustaceanBasedFiningAgents + "," + lastReviewedDate.getDBDate() + "," + energyKCal + "," + energyKJ + "," + totalFat + "," + saturatedFat + "," + carbohydrates + "," + totalSugars + "," + sodium + "," + protein + "," + fibre + "," + salt + ")";
            } else {
                saveStatement = " update tblProductNutrition set    Vegetarian = " + vegetarian + ",        Vegan = " + vegan + ",\t Coeliac = " + coeliac + ",\t LactoseIntolerant = " + lactoseIntolerant + ",\t NutAllergy = " + nutAllergy + ",\t SesameAllergy = " + sesameAllergy + ",\t Organic = " + organic + ",\t Kosher = " + kosher + ",\t Halal = " + halal + ",\t OrganicallyCertified = " + organicallyCertified + ",\t KosherCertified = " + kosherCertified + ",\t HalalCertified = " + halalCertified + ",\t BiodynamicallyCertified = " + biodynamicallyCertified + ",\t FairtradeCertified = " + fairtradeCertified + ",\t GMOCertified = " + gmoCertified + ",\t PresenceOfGMO = " + presenceOfGMO + ",\t PresenceOfIrradiation = " + presenceOfIrradiation + ",\t ContainsEgg = " + containsEgg + ",\t ContainsFish = " + containsFish + ",\t ContainsCrustacean = " + containsCrustacean + ",\t ContainsMollusc = " + containsMollusc + ",\t ContainsMilk = " + containsMilk + ",\t ContainsPeanut = " + containsPeanut + ",\t ContainsTreeNut = " + containsTreeNut + ",\t ContainsSesameSeed = " + containsSesameSeed + ",\t ContainsCelery = " + containsCelery + ",\t ContainsMustard = " + containsMustard + ",\t ContainsSoyabeans = " + containsSoyabeans + ",\t ContainsSulphite = " + containsSulphite + ",\t ContainsGluten = " + containsGluten + ",\t ContainsLupin = " + containsLupin + ",\t ContainsWheatRyeBarleyOats = " + containsWheatRyeBarleyOats + ",\t ContainsMaize = " + containsMaize + ",\t ContainsAdditives = " + containsAdditives + ",\t ContainsGMAdditives = " + containsGMAdditives + ",\t ContainsArtificialFlavours = " + containsArtificialFlavours + ",\t ContainsPreservatives = " + containsPreservatives + ",\t ContainsGlutamates = " + containsGlutamates + ",\t ContainsMRM = " + containsMRM + ",\t ContainsGMFoodstuffs = " + containsGMFoodstuffs + ",\t ContainsIrradiatedFoodstuffs = " + containsIrradiatedFoodstuffs + ",\t ContainsPalmOil = " + containsPalmOil + ",\t ContainsAspartame = " + containsAspartame + ",\t ContainsBenzoates = " + containsBenzoates + ",\t ContainsCacao = " + containsCacao + ",\t ContainsCaffeine = " + containsCaffeine + ",\t ContainsEggBasedFiningAgent = " + containsEggBasedFiningAgent + ",\t ContainsGlycyrrhizinicAcid = " + containsGlycyrrhizinicAcid + ",\t ContainsHydrogenatedVegetableOils = " + containsHydrogenatedVegetableOils + ",\t ContainsECCompliantEgg = " + containsECCompliantEgg + ",\t ContainsMilkBasedFiningAgent = " + containsMilkBasedFiningAgent + ",\t ContainsSulphiteAmmoniaCaramel = " + containsSulphiteAmmoniaCaramel + ",\t ContainsTitaniumDioxide = " + containsTitaniumDioxide + ",\t ContaminationRiskEgg = " + contaminationRiskEgg + ",\t ContaminationRiskFish = " + contaminationRiskFish + ",\t ContaminationRiskCrustacean = " + contaminationRiskCrustacean + ",\t ContaminationRiskMollusc = " + contaminationRiskMollusc + ",\t ContaminationRiskMilk = " + contaminationRiskMilk + ",\t ContaminationRiskPeanut = " + contaminationRiskPeanut + ",\t ContaminationRiskTreeNut = " + contaminationRiskTreeNut + ",\t ContaminationRiskSesameSeed = " + contaminationRiskSesameSeed + ",\t ContaminationRiskCelery = " + contaminationRiskCelery + ",\t ContaminationRiskMustard = " + contaminationRiskMustard + ",\t ContaminationRiskSoyabeans = " + contaminationRiskSoyabeans + ",\t ContaminationRiskSulphite = " + contaminationRiskSulphite + ",\t ContaminationRiskGluten = " + contaminationRiskGluten + ",\t ContaminationRiskLupin = " + contaminationRiskLupin + ",\t ProcessedUsingEggBasedFiningAgents = " + processedUsingEggBasedFiningAgents + ",\t ProcessedUsingMilkBasedFiningAgents = " + processedUsingMilkBasedFiningAgents + ",\t ProcessedUsingFishBasedFiningAgents = " + processedUsingFishBasedFiningAgents + ",\t ProcessedUsingPorkBasedFiningAgents = " + processedUsingPorkBasedFiningAgents + ",\t ProcessedUsingCrustaceanBasedFiningAgents = " + processedUsingCrustaceanBasedFiningAgents + ",        LastReviewedDate = " + lastReviewedDate.getDBDate() + ",\t EnergyKCal = " + energyKCal + ",\t EnergyKJ = " + energyKJ + ",\t TotalFat = " + totalFat + ",\t SaturatedFat = " + saturatedFat + ",\t Carbohydrates = " + carbohydrates + ",\t TotalSugars = " + totalSugars + ",\t Sodium = " + sodium + ",\t Protein = " + protein + ",\t Fibre = " + fibre + ",\t Salt = " + salt
                        + " where  ProductID = " + productID;
            }

            try {
                Params.db_statement.executeUpdate(saveStatement);
            } catch (SQLException ex) {
                try {
                    Params.db.rollback();
                } catch (SQLException ex1) {
                }
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            } catch (Exception ex) {
                try {
                    Params.db.rollback();
                } catch (SQLException ex1) {
                }
                throw ex;
            }

            // Now save the product recyclability records (packaging level, packaging type)
            // Bottle glass
            saveProductRecyclability(0, 0, productID, null, bottleGlassPreConsumerRecycledContent, bottleGlassPostConsumerRecycledContent, bottleGlassRenewableSource, bottleGlassOnPackRecyclingLabelDisplayed, bottleGlassGreenDotSymbol);
            // Bottle paper
            saveProductRecyclability(0, 1, productID, null, bottlePaperPreConsumerRecycledContent, bottlePaperPostConsumerRecycledContent, bottlePaperRenewableSource, bottlePaperOnPackRecyclingLabelDisplayed, bottlePaperGreenDotSymbol);
            // Bottle aluminium
            saveProductRecyclability(0, 2, productID, null, bottleAluminiumPreConsumerRecycledContent, bottleAluminiumPostConsumerRecycledContent, bottleAluminiumRenewableSource, bottleAluminiumOnPackRecyclingLabelDisplayed, bottleAluminiumGreenDotSymbol);
            // Bottle cork
            saveProductRecyclability(0, 3, productID, null, bottleCorkPreConsumerRecycledContent, bottleCorkPostConsumerRecycledContent, bottleCorkRenewableSource, bottleCorkOnPackRecyclingLabelDisplayed, bottleCorkGreenDotSymbol);
            // Bottle plastic
            saveProductRecyclability(0, 4, productID, bottlePlasticTypeOfPlastic, bottlePlasticPreConsumerRecycledContent, bottlePlasticPostConsumerRecycledContent, bottlePlasticRenewableSource, bottlePlasticOnPackRecyclingLabelDisplayed, bottlePlasticGreenDotSymbol);
            // Bottle wood
            saveProductRecyclability(0, 5, productID, null, bottleWoodPreConsumerRecycledContent, bottleWoodPostConsumerRecycledContent, bottleWoodRenewableSource, bottleWoodOnPackRecyclingLabelDisplayed, bottleWoodGreenDotSymbol);
            // Bottle steel
            saveProductRecyclability(0, 6, productID, null, bottleSteelPreConsumerRecycledContent, bottleSteelPostConsumerRecycledContent, bottleSteelRenewableSource, bottleSteelOnPackRecyclingLabelDisplayed, bottleSteelGreenDotSymbol);
            // Bottle wax
            saveProductRecyclability(0, 7, productID, null, bottleWaxPreConsumerRecycledContent, bottleWaxPostConsumerRecycledContent, bottleWaxRenewableSource, bottleWaxOnPackRecyclingLabelDisplayed, bottleWaxGreenDotSymbol);

            // Inner case paper
            saveProductRecyclability(1, 1, productID, null, innerCasePaperPreConsumerRecycledContent, innerCasePaperPostConsumerRecycledContent, innerCasePaperRenewableSource, innerCasePaperOnPackRecyclingLabelDisplayed, innerCasePaperGreenDotSymbol);
            // Inner case plastic
            saveProductRecyclability(1, 4, productID, innerCasePlasticTypeOfPlastic, innerCasePlasticPreConsumerRecycledContent, innerCasePlasticPostConsumerRecycledContent, innerCasePlasticRenewableSource, innerCasePlasticOnPackRecyclingLabelDisplayed, innerCasePlasticGreenDotSymbol);
            // Inner case wood
            saveProductRecyclability(1, 5, productID, null, innerCaseWoodPreConsumerRecycledContent, innerCaseWoodPostConsumerRecycledContent, innerCaseWoodRenewableSource, innerCaseWoodOnPackRecyclingLabelDisplayed, innerCaseWoodGreenDotSymbol);

            // Outer case paper
            saveProductRecyclability(2, 1, productID, null, outerCasePaperPreConsumerRecycledContent, outerCasePaperPostConsumerRecycledContent, outerCasePaperRenewableSource, outerCasePaperOnPackRecyclingLabelDisplayed, outerCasePaperGreenDotSymbol);
            // Outer case plastic
            saveProductRecyclability(2, 4, productID, outerCasePlasticTypeOfPlastic, outerCasePlasticPreConsumerRecycledContent, outerCasePlasticPostConsumerRecycledContent, outerCasePlasticRenewableSource, outerCasePlasticOnPackRecyclingLabelDisplayed, outerCasePlasticGreenDotSymbol);

            // Pallet wood
            saveProductRecyclability(3, 5, productID, null, palletWoodPreConsumerRecycledContent, palletWoodPostConsumerRecycledContent, palletWoodRenewableSource, palletWoodOnPackRecyclingLabelDisplayed, palletWoodGreenDotSymbol);
            // Pallet plastic
            saveProductRecyclability(3, 4, productID, palletPlasticTypeOfPlastic, palletPlasticPreConsumerRecycledContent, palletPlasticPostConsumerRecycledContent, palletPlasticRenewableSource, palletPlasticOnPackRecyclingLabelDisplayed, palletPlasticGreenDotSymbol);

        }
    }

}
