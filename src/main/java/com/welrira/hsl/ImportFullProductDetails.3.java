package com.welrira.hsl;

import com.welrira.textfields.AmountFieldFormat;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;

/**
 * Reads one spreadsheet row per product and maps each cell to a product field by its zero-based
 * column index. The trailing letter on each index is the spreadsheet column heading, so 0 is A, 25
 * is Z and 26 is AA.
 */
public class ImportFullProductDetails
{
  /**
   * Column indexes are zero-based, matching Row.getCell. Moving a column in the sheet means
   * changing only its index here, because every lookup in importProductDetails compares against
   * these fields.
   */
  private short productCodeColumn = 0; // A

  private short productDescriptionColumn = 1; // B

  private short sazeracDescriptionColumn = 2; // C

  private short supplierNameColumn = 3; // D

  private short lotNumberLocationColumn = 4; // E

  private short lotNumberSequenceColumn = 5; // F

  private short brandColumn = 6; // G

  private short productCategoryColumn = 7; // H

  private short varietyColumn = 8; // I

  private short variantColumn = 9; // J

  private short volumeOfLiquidColumn = 10; // K

  private short alcoholByVolumeColumn = 11; // L

  private short palletTypeColumn = 12; // M

  private short bottlesPerInnerPackColumn = 13; // N

  private short innerPacksPerCaseColumn = 14; // O

  private short bottlesPerCaseColumn = 15; // P

  private short casesPerLayerColumn = 16; // Q

  private short layersPerPalletInboundColumn = 17; // R

  private short casesPerPalletInboundColumn = 18; // S

  private short layersPerPalletOutboundColumn = 19; // T

  private short casesPerPalletOutboundColumn = 20; // U

  private short commodityCodeColumn = 21; // V

  private short caseBarcodeColumn = 22; // W

  private short innerPackBarcodeColumn = 23; // X

  private short bottleBarcodeColumn = 24; // Y

  private short countryOfOriginColumn = 25; // Z

  /**
   * AA is the 27th column, so its zero-based index is 26. Two-letter headings continue this way,
   * with AZ at 51 and BA at 52.
   */
  private short shelfLifeDaysFromProductionColumn = 26; // AA

  private short shelfLifeDaysOnceOpenedColumn = 27; // AB

  private short storageTemperatureColumn = 28; // AC

  private short bottleWeightColumn = 29; // AD

  private short bottleDepthColumn = 30; // AE

  private short bottleWidthColumn = 31; // AF

  private short bottleHeightColumn = 32; // AG

  private short innerPackWeightColumn = 33; // AH

  private short innerPackDepthColumn = 34; // AI

  private short innerPackWidthColumn = 35; // AJ

  private short innerPackHeightColumn = 36; // AK

  private short caseWeightColumn = 37; // AL

  private short caseDepthColumn = 38; // AM

  private short caseWidthColumn = 39; // AN

  private short caseHeightColumn = 40; // AO

  private short palletWeightColumn = 41; // AP

  private short palletDepthColumn = 42; // AQ

  private short palletWidthColumn = 43; // AR

  private short palletHeightColumn = 44; // AS

  private short glassWeightBottleColumn = 45; // AT

  private short cardboardWeightBottleColumn = 46; // AU

  private short metalWeightBottleColumn = 47; // AV

  private short corkWeightBottleColumn = 48; // AW

  private short plasticWeightBottleColumn = 49; // AX

  private short woodWeightBottleColumn = 50; // AY

  private short steelWeightBottleColumn = 51; // AZ

  private short waxWeightBottleColumn = 52; // BA

  private short ceramicWeightBottleColumn = 53; // BB

  private short rubberWeightBottleColumn = 54; // BC

  private short cardboardWeightInnerPackColumn = 55; // BD

  private short plasticWeightInnerPackColumn = 56; // BE

  private short woodWeightInnerPackColumn = 57; // BF

  private short steelWeightInnerPackColumn = 58; // BG

  private short aluminiumWeightInnerPackColumn = 59; // BH

  private short cardboardWeightCaseColumn = 60; // BI

  private short plasticWeightCaseColumn = 61; // BJ

  private short woodWeightCaseColumn = 62; // BK

  private short cardboardLabelWeightCaseColumn = 63; // BL

  private short woodWeightOtherColumn = 64; // BM

  private short plasticWeightOtherColumn = 65; // BN

  private short productIngredientsColumn = 66; // BO


  /**
   * From here to DB, each column holds a Yes or No answer. These are stored as the quoted flags
   * 'T' or 'F', not as free text.
   */
  private short coeliacColumn = 67; // BP

  private short lactoseIntolerantColumn = 68; // BQ

  private short nutAllergyColumn = 69; // BR

  private short sesameAllergyColumn = 70; // BS

  private short veganColumn = 71; // BT

  private short vegetarianColumn = 72; // BU

  private short biodynamicallyCertifiedColumn = 73; // BV

  private short fairtradeCertifiedColumn = 74; // BW

  private short halalColumn = 75; // BX

  private short halalCertifiedColumn = 76; // BY

  private short kosherColumn = 77; // BZ

  private short kosherCertifiedColumn = 78; // CA

  private short organicColumn = 79; // CB

  private short organicallyCertifiedColumn = 80; // CC

  private short gmoCertifiedColumn = 81; // CD

  private short presenceOfGMOColumn = 82; // CE

  private short presenceOfIrradiationColumn = 83; // CF

  private short containsCeleryColumn = 84; // CG

  private short contaminationRiskCeleryColumn = 85; // CH

  private short containsGlutenColumn = 86; // CI

  private short contaminationRiskGlutenColumn = 87; // CJ

  private short containsCrustaceanColumn = 88; // CK

  private short contaminationRiskCrustaceanColumn = 89; // CL

  private short containsEggColumn = 90; // CM

  private short contaminationRiskEggColumn = 91; // CN

  private short containsFishColumn = 92; // CO

  private short contaminationRiskFishColumn = 93; // CP

  private short containsLupinColumn = 94; // CQ

  private short contaminationRiskLupinColumn = 95; // CR

  private short containsMilkColumn = 96; // CS

  private short contaminationRiskMilkColumn = 97; // CT

  private short containsMolluscColumn = 98; // CU

  private short contaminationRiskMolluscColumn = 99; // CV

  private short containsMustardColumn = 100; // CW

  private short contaminationRiskMustardColumn = 101; // CX

  private short containsPeanutColumn = 102; // CY

  private short contaminationRiskPeanutColumn = 103; // CZ

  private short containsSesameSeedColumn = 104; // DA

  private short contaminationRiskSesameSeedColumn = 105; // DB



  /**
   * Runs the import work on its own thread. The evaluator must be set before any formula cell
   * reaches getCellContents, because that method calls it without a null check.
   */
  class ImportDataThread extends Thread
  {
    /**
     * Used only for formula cells. It turns a formula into its cached or computed value, so the
     * text read is what the sheet displays, not the formula itself.
     */
    private FormulaEvaluator evaluator = null;

    /**
     * Parses one row into local values, validates them, and passes them to loadProductData only if
     * no check failed. Parsing errors do not stop the loop; they are logged and make loadProduct
     * false, so every bad cell in a row is reported in one pass. A null row returns quietly and is
     * not counted or logged.
     */
    private void importProductDetails(Row productDetails) throws Exception
    {

      if (productDetails == null)
        return;

      // Holds the cell for the current column. It is reassigned on every pass of the loop.
      Cell cell = null;

      // Text fields start as null, and null means the cell was absent or blank. Numeric fields
      // start at 0, so an absent or blank numeric cell reaches loadProductData as 0, not as a
      // missing value.
      String productCode = null;
      String description = null;
      String sazeracDescription = null;
      String supplierName = null;
      String lotNumberLocation = null;
      String lotNumberSequence = null;
      String brand = null;
      String productCategory = null;
      String variety = null;
      String variant = null;
      float volumeOfLiquid = 0;
      float alcoholByVolume = 0;
      String palletType = null;
      int bottlesPerInnerPack = 0;
      int innerPacksPerCase = 0;
      int bottlesPerCase = 0;
      int casesPerLayer = 0;
      int layersPerPalletInbound = 0;
      int casesPerPalletInbound = 0;
      int layersPerPalletOutbound = 0;
      int casesPerPalletOutbound = 0;
      String commodityCode = null;
      String caseBarcode = null;
      String innerPackBarcode = null;
      String bottleBarcode = null;
      String countryOfOrigin = null;
      int shelfLifeDaysFromProduction = 0;
      int shelfLifeDaysOnceOpened = 0;
      String storageTemperature = null;
      float bottleWeight = 0;
      float bottleDepth = 0;
      float bottleWidth = 0;
      float bottleHeight = 0;
      float innerPackWeight = 0;
      float innerPackDepth = 0;
      float innerPackWidth = 0;
      float innerPackHeight = 0;
      float caseWeight = 0;
      float caseDepth = 0;
      float caseWidth = 0;
      float caseHeight = 0;
      float palletWeight = 0;
      float palletDepth = 0;
      float palletWidth = 0;
      float palletHeight = 0;
      float glassWeightBottle = 0;
      float cardboardWeightBottle = 0;
      float metalWeightBottle = 0;
      float corkWeightBottle = 0;
      float plasticWeightBottle = 0;
      float woodWeightBottle = 0;
      float steelWeightBottle = 0;
      float waxWeightBottle = 0;
      float ceramicWeightBottle = 0;
      float rubberWeightBottle = 0;
      float cardboardWeightInnerPack = 0;
      float plasticWeightInnerPack = 0;
      float woodWeightInnerPack = 0;
      float steelWeightInnerPack = 0;
      float aluminiumWeightInnerPack = 0;
      float cardboardWeightCase = 0;
      float plasticWeightCase = 0;
      float woodWeightCase = 0;
      float cardboardLabelWeightCase = 0;
      float woodWeightOther = 0;
      float plasticWeightOther = 0;
      String productIngredients = null;
      // Yes/No fields stay null unless the cell says exactly Yes or No, ignoring case and
      // surrounding spaces. Any other text, such as Y or N/A, is dropped silently without a log
      // entry.
      String coeliac = null;
      String lactoseIntolerant = null;
      String nutAllergy = null;
      String sesameAllergy = null;
      String vegan = null;
      String vegetarian = null;
      String biodynamicallyCertified = null;
      String fairtradeCertified = null;
      String halal = null;
      String halalCertified = null;
      String kosher = null;
      String kosherCertified = null;
      String organic = null;
      String organicallyCertified = null;
      String gmoCertified = null;
      String presenceOfGMO = null;
      String presenceOfIrradiation = null;
      String containsCelery = null;
      String contaminationRiskCelery = null;
      String containsGluten = null;
      String contaminationRiskGluten = null;
      String containsCrustacean = null;
      String contaminationRiskCrustacean = null;
      String containsEgg = null;
      String contaminationRiskEgg = null;
      String containsFish = null;
      String contaminationRiskFish = null;
      String containsLupin = null;
      String contaminationRiskLupin = null;
      String containsMilk = null;
      String contaminationRiskMilk = null;
      String containsMollusc = null;
      String contaminationRiskMollusc = null;
      String containsMustard = null;
      String contaminationRiskMustard = null;
      String containsPeanut = null;
      String contaminationRiskPeanut = null;
      String containsSesameSeed = null;
      String contaminationRiskSesameSeed = null;
      String containsSoyabeans = null;
      String contaminationRiskSoyabeans = null;
      String containsSulphite = null;
      String contaminationRiskSulphite = null;
      String containsTreeNut = null;
      String contaminationRiskTreeNut = null;
      String containsGlutamates = null;
      String containsAdditives = null;
      String containsArtificialFlavours = null;
      String containsAspartame = null;
      String containsBenzoates = null;
      String containsCacao = null;
      String containsCaffeine = null;
      String containsGMFoodstuffs = null;
      String containsEggBasedFiningAgent = null;
      String containsGlycyrrhizinicAcid = null;
      String containsGMAdditives = null;
      String containsHydrogenatedVegetableOils = null;
      String containsECCompliantEgg = null;
      String containsIrradiatedFoodstuffs = null;
      String containsMaize = null;
      String containsMilkBasedFiningAgent = null;
      String containsMRM = null;
      String containsPalmOil = null;
      String containsPreservatives = null;
      String containsSulphiteAmmoniaCaramel = null;
      String containsTitaniumDioxide = null;
      String containsWheatRyeBarleyOats = null;
      String processedUsingEggBasedFiningAgents = null;
      String processedUsingMilkBasedFiningAgents = null;
      String processedUsingFishBasedFiningAgents = null;
      String processedUsingPorkBasedFiningAgents = null;
      String processedUsingCrustaceanBasedFiningAgents = null;
      // A fresh LightDateField is created per row, so a date from one row never carries over to
      // the next. If the cell is empty or missing, the field keeps whatever initial state
      // LightDateField gives it.
      LightDateField lastReviewedDate = new LightDateField();
      float energyKCal = 0;
      float energyKJ = 0;
      float totalFat = 0;
      float saturatedFat = 0;
      float carbohydrates = 0;
      float totalSugars = 0;
      float sodium = 0;
      float protein = 0;
      float fibre = 0;
      float salt = 0;
      float bottleGlassPreConsumerRecycledContent = 0;
      float bottleGlassPostConsumerRecycledContent = 0;
      String bottleGlassRenewableSource = null;
      String bottleGlassOnPackRecyclingLabelDisplayed = null;
      String bottleGlassGreenDotSymbol = null;
      float bottlePaperPreConsumerRecycledContent = 0;
      float bottlePaperPostConsumerRecycledContent = 0;
      String bottlePaperRenewableSource = null;
      String bottlePaperOnPackRecyclingLabelDisplayed = null;
      String bottlePaperGreenDotSymbol = null;
      float bottleAluminiumPreConsumerRecycledContent = 0;
      float bottleAluminiumPostConsumerRecycledContent = 0;
      String bottleAluminiumRenewableSource = null;
      String bottleAluminiumOnPackRecyclingLabelDisplayed = null;
      String bottleAluminiumGreenDotSymbol = null;
      float bottleCorkPreConsumerRecycledContent = 0;
      float bottleCorkPostConsumerRecycledContent = 0;
      String bottleCorkRenewableSource = null;
      String bottleCorkOnPackRecyclingLabelDisplayed = null;
      String bottleCorkGreenDotSymbol = null;
      String bottlePlasticTypeOfPlastic = null;
      float bottlePlasticPreConsumerRecycledContent = 0;
      float bottlePlasticPostConsumerRecycledContent = 0;
      String bottlePlasticRenewableSource = null;
      String bottlePlasticOnPackRecyclingLabelDisplayed = null;
      String bottlePlasticGreenDotSymbol = null;
      float bottleWoodPreConsumerRecycledContent = 0;
      float bottleWoodPostConsumerRecycledContent = 0;
      String bottleWoodRenewableSource = null;
      String bottleWoodOnPackRecyclingLabelDisplayed = null;
      String bottleWoodGreenDotSymbol = null;
      float bottleSteelPreConsumerRecycledContent = 0;
      float bottleSteelPostConsumerRecycledContent = 0;
      String bottleSteelRenewableSource = null;
      String bottleSteelOnPackRecyclingLabelDisplayed = null;
      String bottleSteelGreenDotSymbol = null;
      float bottleWaxPreConsumerRecycledContent = 0;
      float bottleWaxPostConsumerRecycledContent = 0;
      String bottleWaxRenewableSource = null;
      String bottleWaxOnPackRecyclingLabelDisplayed = null;
      String bottleWaxGreenDotSymbol = null;
      float innerCasePaperPreConsumerRecycledContent = 0;
      float innerCasePaperPostConsumerRecycledContent = 0;
      String innerCasePaperRenewableSource = null;
      String innerCasePaperOnPackRecyclingLabelDisplayed = null;
      String innerCasePaperGreenDotSymbol = null;
      String innerCasePlasticTypeOfPlastic = null;
      float innerCasePlasticPreConsumerRecycledContent = 0;
      float innerCasePlasticPostConsumerRecycledContent = 0;
      String innerCasePlasticRenewableSource = null;
      String innerCasePlasticOnPackRecyclingLabelDisplayed = null;
      String innerCasePlasticGreenDotSymbol = null;
      float innerCaseWoodPreConsumerRecycledContent = 0;
      float innerCaseWoodPostConsumerRecycledContent = 0;
      String innerCaseWoodRenewableSource = null;
      String innerCaseWoodOnPackRecyclingLabelDisplayed = null;
      String innerCaseWoodGreenDotSymbol = null;
      float outerCasePaperPreConsumerRecycledContent = 0;
      float outerCasePaperPostConsumerRecycledContent = 0;
      String outerCasePaperRenewableSource = null;
      String outerCasePaperOnPackRecyclingLabelDisplayed = null;
      String outerCasePaperGreenDotSymbol = null;
      String outerCasePlasticTypeOfPlastic = null;
      float outerCasePlasticPreConsumerRecycledContent = 0;
      float outerCasePlasticPostConsumerRecycledContent = 0;
      String outerCasePlasticRenewableSource = null;
      String outerCasePlasticOnPackRecyclingLabelDisplayed = null;
      String outerCasePlasticGreenDotSymbol = null;
      float palletWoodPreConsumerRecycledContent = 0;
      float palletWoodPostConsumerRecycledContent = 0;
      String palletWoodRenewableSource = null;
      String palletWoodOnPackRecyclingLabelDisplayed = null;
      String palletWoodGreenDotSymbol = null;
      String palletPlasticTypeOfPlastic = null;
      float palletPlasticPreConsumerRecycledContent = 0;
      float palletPlasticPostConsumerRecycledContent = 0;
      String palletPlasticRenewableSource = null;
      String palletPlasticOnPackRecyclingLabelDisplayed = null;
      String palletPlasticGreenDotSymbol = null;

      // Any validation step below may clear this flag. Once false it is never set back to true,
      // and the row is then skipped before loadProductData runs.
      boolean loadProduct = true;

      // getLastCellNum is one past the last cell, so the strict less-than visits every cell that
      // exists. A row with no cells gives -1 for both ends, so the loop does not run, and the row
      // then fails on the missing product code.
      for (short column = productDetails.getFirstCellNum(); column < productDetails
          .getLastCellNum(); column++)
      {
        // Sparse rows can return null for a column the user never touched. Such a column is
        // skipped, and its field keeps its default.
        cell = productDetails.getCell(column);

        if (cell == null)
          continue;

        // Product code
        if (column == productCodeColumn)
        {
          // The column passed is column + 1, so getCellContents receives a one-based number. The
          // value it returns is never null, which is why trim can be called here without a check.
          productCode = getCellContents(cell, column + 1);
          // A cell holding only spaces counts as no product code. That later triggers the "No
          // product code found" error.
          if (productCode.trim().equals(""))
            productCode = null;
        }

        // Description
        if (column == productDescriptionColumn)
        {
          description = getCellContents(cell, column + 1);
          if (description.trim().equals(""))
            description = null;
        }

        // Handled like the other text columns: blank or space-only text becomes null.
        if (column == sazeracDescriptionColumn)
        {
          sazeracDescription = getCellContents(cell, column + 1);
          if (sazeracDescription.trim().equals(""))
            sazeracDescription = null;
        }

        // Supplier name
        if (column == supplierNameColumn)
        {
          supplierName = getCellContents(cell, column + 1);
          if (supplierName.trim().equals(""))
            supplierName = null;
        }

        // Lot number location
        if (column == lotNumberLocationColumn)
        {
          lotNumberLocation = getCellContents(cell, column + 1);
          if (lotNumberLocation.trim().equals(""))
            lotNumberLocation = null;
        }

        // Lot number sequence
        if (column == lotNumberSequenceColumn)
        {
          lotNumberSequence = getCellContents(cell, column + 1);
          if (lotNumberSequence.trim().equals(""))
            lotNumberSequence = null;
        }

        // Brand
        if (column == brandColumn)
        {
          brand = getCellContents(cell, column + 1);
          if (brand.trim().equals(""))
            brand = null;
        }
        
        // Product category
        if (column == productCategoryColumn)
        {
          productCategory = getCellContents(cell, column + 1);
          if (productCategory.trim().equals(""))
            productCategory = null;
        }

        // Variety
        if (column == varietyColumn)
        {
          variety = getCellContents(cell, column + 1);
          if (variety.trim().equals(""))
            variety = null;
        }

        // Variant
        if (column == variantColumn)
        {
          variant = getCellContents(cell, column + 1);
          if (variant.trim().equals(""))
            variant = null;
        }
        
        // Volume of liquid
        if (column == volumeOfLiquidColumn)
        {
          // The parse sits in a try block so a bad value can be logged against the row instead of
          // ending the whole import.
          try
          {
            // A numeric cell arrives already formatted by getCellContents with pattern #.##, so at
            // most two decimals survive. For example, 70.125 is read as about 70.13.
            volumeOfLiquid = Float.parseFloat(getCellContents(cell, column + 1));
            // The sheet value is divided by 100 before it is stored. For example, 70 in the sheet
            // becomes 0.7 and 150 becomes 1.5. The other numeric columns are stored as entered.
            volumeOfLiquid = volumeOfLiquid / 100;
          }
          catch (Exception ex)
          {
            // This re-reads the cell to tell a blank cell from bad text. Blank or space-only text
            // leaves volumeOfLiquid at its previous value with no error, so only non-empty,
            // unparsable text fails the row. If the divide step had already run, the exception
            // could not reach here, so the stored value is always either 0 or the divided figure.
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              // getRowNum is zero-based, so adding 1 gives the row number the user sees in the
              // spreadsheet. For example, row index 4 is reported as line 5.
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for volume of liquid:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }

        // Alcohol by volume
        if (column == alcoholByVolumeColumn)
        {
          try
          {
            // Stored exactly as parsed, with no scaling, unlike volume of liquid. A value entered
            // as 40 stays 40.
            alcoholByVolume = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for alcohol by volume:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Pallet type
        if (column == palletTypeColumn)
        {
          // Compared by name later through getPalletTypeID, so the text kept here must match an
          // existing pallet type.
          palletType = getCellContents(cell, column + 1);
          if (palletType.trim().equals(""))
            palletType = null;
        }

        // Bottles per inner pack
        if (column == bottlesPerInnerPackColumn)
        {
          // Integer.parseInt does not accept a decimal point. A numeric cell is formatted with
          // #.##, so a whole number arrives as 12 and parses, while a cell holding 12.5 arrives as
          // 12.5 and is rejected as an invalid format.
          try
          {
            // Counts such as bottles per case are not checked against one another or for sign. A
            // negative whole number parses and is accepted.
            bottlesPerInnerPack = Integer
                .parseInt(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for bottles per inner pack:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }

        // Inner packs per case
        if (column == innerPacksPerCaseColumn)
        {
          try
          {
            innerPacksPerCase = Integer.parseInt(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for inner packs per case:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }

        // Bottles per case
        if (column == bottlesPerCaseColumn)
        {
          try
          {
            bottlesPerCase = Integer.parseInt(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for bottles per case:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }

        // Cases per layer
        if (column == casesPerLayerColumn)
        {
          try
          {
            casesPerLayer = Integer.parseInt(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for cases per layer:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Layers per pallet (inbound)
        if (column == layersPerPalletInboundColumn)
        {
          try
          {
            layersPerPalletInbound = Integer.parseInt(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for layers per pallet (inbound):"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Cases per pallet (inbound)
        if (column == casesPerPalletInboundColumn)
        {
          try
          {
            casesPerPalletInbound = Integer.parseInt(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for cases per pallet (inbound):"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Layers per pallet (outbound)
        if (column == layersPerPalletOutboundColumn)
        {
          try
          {
            layersPerPalletOutbound = Integer.parseInt(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for layers per pallet (outbound):"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Cases per pallet (outbound)
        if (column == casesPerPalletOutboundColumn)
        {
          try
          {
            casesPerPalletOutbound = Integer.parseInt(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for cases per pallet (outbound):"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }

        // Commodity code
        if (column == commodityCodeColumn)
        {
          // The commodity code is kept as text. If it is typed as a number, getCellContents
          // formats it with #.##, so leading zeros in a numeric cell are lost before this point.
          commodityCode = getCellContents(cell, column + 1);
          if (commodityCode.trim().equals(""))
            commodityCode = null;
        }

        // Case barcode
        if (column == caseBarcodeColumn)
        {
          // Barcodes stay text for the same reason. A long barcode in a numeric cell goes through
          // #.## formatting first, so it should be stored in the sheet as text to keep every
          // digit.
          caseBarcode = getCellContents(cell, column + 1);
          if (caseBarcode.trim().equals(""))
            caseBarcode = null;
        }

        // Inner pack barcode
        if (column == innerPackBarcodeColumn)
        {
          innerPackBarcode = getCellContents(cell, column + 1);
          if (innerPackBarcode.trim().equals(""))
            innerPackBarcode = null;
        }
        
        // Bottle barcode
        if (column == bottleBarcodeColumn)
        {
          bottleBarcode = getCellContents(cell, column + 1);
          if (bottleBarcode.trim().equals(""))
            bottleBarcode = null;
        }

        // Country of origin
        if (column == countryOfOriginColumn)
        {
          countryOfOrigin = getCellContents(cell, column + 1);
          if (countryOfOrigin.trim().equals(""))
            countryOfOrigin = null;
        }

        // Shelf life from production (days)
        if (column == shelfLifeDaysFromProductionColumn)
        {
          try
          {
            // Whole days only. A value such as 365.5 in a numeric cell fails parseInt and the row
            // is rejected.
            shelfLifeDaysFromProduction = Integer.parseInt(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for shelf life from production (days):"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }

        // Shelf life once opened (days)
        if (column == shelfLifeDaysOnceOpenedColumn)
        {
          try
          {
            shelfLifeDaysOnceOpened = Integer.parseInt(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for shelf life once opened (days):"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }

        // Storage temperature
        if (column == storageTemperatureColumn)
        {
          // The length of this value is checked after the loop, which is why it is kept as raw
          // text.
          storageTemperature = getCellContents(cell, column + 1);
          if (storageTemperature.trim().equals(""))
            storageTemperature = null;
        }

        // Bottle weight
        if (column == bottleWeightColumn)
        {
          try
          {
            // Weights and dimensions accept any float text, including negatives and exponent forms
            // such as 1e3. These parse without error.
            bottleWeight = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for bottle weight:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }

        // Bottle depth
        if (column == bottleDepthColumn)
        {
          try
          {
            bottleDepth = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for bottle depth:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }

        // Bottle width
        if (column == bottleWidthColumn)
        {
          try
          {
            bottleWidth = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for bottle width:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }

        // Bottle height
        if (column == bottleHeightColumn)
        {
          try
          {
            bottleHeight = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for bottle height:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }

        // Inner pack weight
        if (column == innerPackWeightColumn)
        {
          try
          {
            innerPackWeight = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for inner pack weight:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }

        // Inner pack depth
        if (column == innerPackDepthColumn)
        {
          try
          {
            innerPackDepth = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for inner pack depth:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }

        // Inner pack width
        if (column == innerPackWidthColumn)
        {
          try
          {
            innerPackWidth = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for inner pack width:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }

        // Inner pack height
        if (column == innerPackHeightColumn)
        {
          try
          {
            innerPackHeight = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for inner pack height:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }

        // Case weight
        if (column == caseWeightColumn)
        {
          try
          {
            caseWeight = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for case weight:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }

        // Case depth
        if (column == caseDepthColumn)
        {
          try
          {
            caseDepth = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for case depth:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }

        // Case width
        if (column == caseWidthColumn)
        {
          try
          {
            caseWidth = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for case width:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }

        // Case height
        if (column == caseHeightColumn)
        {
          try
          {
            caseHeight = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for case height:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }

        // Pallet weight
        if (column == palletWeightColumn)
        {
          try
          {
            palletWeight = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for pallet weight:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }

        // Pallet depth
        if (column == palletDepthColumn)
        {
          try
          {
            palletDepth = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for pallet depth:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }

        // Pallet width
        if (column == palletWidthColumn)
        {
          try
          {
            palletWidth = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for pallet width:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }

        // Pallet height
        if (column == palletHeightColumn)
        {
          try
          {
            palletHeight = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for pallet height:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }

        // Glass weight (bottle)
        if (column == glassWeightBottleColumn)
        {
          try
          {
            glassWeightBottle = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for bottle glass weight:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }

        // Cardboard weight (bottle)
        if (column == cardboardWeightBottleColumn)
        {
          try
          {
            cardboardWeightBottle = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for bottle cardboard weight:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Metal weight (bottle)
        if (column == metalWeightBottleColumn)
        {
          try
          {
            metalWeightBottle = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for bottle metal weight:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Cork weight (bottle)
        if (column == corkWeightBottleColumn)
        {
          try
          {
            corkWeightBottle = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for bottle cork weight:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Plastic weight (bottle)
        if (column == plasticWeightBottleColumn)
        {
          try
          {
            plasticWeightBottle = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for bottle plastic weight:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Wood weight (bottle)
        if (column == woodWeightBottleColumn)
        {
          try
          {
            woodWeightBottle = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for bottle wood weight:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Steel weight (bottle)
        if (column == steelWeightBottleColumn)
        {
          try
          {
            steelWeightBottle = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for bottle steel weight:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Wax weight (bottle)
        if (column == waxWeightBottleColumn)
        {
          try
          {
            waxWeightBottle = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for bottle wax weight:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Ceramic weight (bottle)
        if (column == ceramicWeightBottleColumn)
        {
          try
          {
            ceramicWeightBottle = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for bottle ceramic weight:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Rubber weight (bottle)
        if (column == rubberWeightBottleColumn)
        {
          try
          {
            rubberWeightBottle = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for bottle rubber weight:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Cardboard weight (inner pack)
        if (column == cardboardWeightInnerPackColumn)
        {
          try
          {
            cardboardWeightInnerPack = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for inner pack cardboard weight:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Plastic weight (inner pack)
        if (column == plasticWeightInnerPackColumn)
        {
          try
          {
            plasticWeightInnerPack = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for inner pack plastic weight:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Wood weight (inner pack)
        if (column == woodWeightInnerPackColumn)
        {
          try
          {
            woodWeightInnerPack = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for inner pack wood weight:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Steel weight (inner pack)
        if (column == steelWeightInnerPackColumn)
        {
          try
          {
            steelWeightInnerPack = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for inner pack steel weight:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Aluminium weight (inner pack)
        if (column == aluminiumWeightInnerPackColumn)
        {
          try
          {
            aluminiumWeightInnerPack = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for inner pack aluminium weight:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Cardboard weight (case)
        if (column == cardboardWeightCaseColumn)
        {
          try
          {
            cardboardWeightCase = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for case cardboard weight:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Plastic weight (case)
        if (column == plasticWeightCaseColumn)
        {
          try
          {
            plasticWeightCase = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for case plastic weight:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Wood weight (case)
        if (column == woodWeightCaseColumn)
        {
          try
          {
            woodWeightCase = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for case wood weight:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Cardboard label weight (case)
        if (column == cardboardLabelWeightCaseColumn)
        {
          try
          {
            cardboardLabelWeightCase = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for case cardboard label weight:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Wood weight (pallet)
        if (column == woodWeightOtherColumn)
        {
          // This field is named "other", but its log message and the comment above call it pallet
          // wood weight.
          try
          {
            woodWeightOther = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for pallet wood weight:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Plastic weight (pallet)
        if (column == plasticWeightOtherColumn)
        {
          try
          {
            plasticWeightOther = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for pallet plastic weight:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Product ingredients
        if (column == productIngredientsColumn)
        {
          // Stored as free text with no length check here, unlike storage temperature.
          productIngredients = getCellContents(cell, column + 1);
          if (productIngredients.trim().equals(""))
            productIngredients = null;
        }
        
        // Coeliac
        if (column == coeliacColumn)
        {
          // The local copy avoids calling getCellContents twice. The value is never null, so trim
          // is always defined here.
          String coeliacVal = getCellContents(cell, column + 1);
          // The flag includes the single quotes, so 'T' is three characters, not one. Code that
          // consumes it receives the quotes as part of the value.
          if (coeliacVal.trim().equalsIgnoreCase("Yes"))
            coeliac = "'T'";
          // Both checks run, but Yes and No cannot both match the same text, so at most one of
          // them assigns.
          if (coeliacVal.trim().equalsIgnoreCase("No"))
            coeliac = "'F'";
        }
        
        // Lactose intolerant
        if (column == lactoseIntolerantColumn)
        {
          String lactoseIntolerantVal = getCellContents(cell, column + 1);
          if (lactoseIntolerantVal.trim().equalsIgnoreCase("Yes"))
            lactoseIntolerant = "'T'";
          if (lactoseIntolerantVal.trim().equalsIgnoreCase("No"))
            lactoseIntolerant = "'F'";
        }
        
        // Nut allergy
        if (column == nutAllergyColumn)
        {
          String nutAllergyVal = getCellContents(cell, column + 1);
          if (nutAllergyVal.trim().equalsIgnoreCase("Yes"))
            nutAllergy = "'T'";
          if (nutAllergyVal.trim().equalsIgnoreCase("No"))
            nutAllergy = "'F'";
        }
        
        // Sesame allergy
        if (column == sesameAllergyColumn)
        {
          String sesameAllergyVal = getCellContents(cell, column + 1);
          if (sesameAllergyVal.trim().equalsIgnoreCase("Yes"))
            sesameAllergy = "'T'";
          if (sesameAllergyVal.trim().equalsIgnoreCase("No"))
            sesameAllergy = "'F'";
        }
        
        // Vegan
        if (column == veganColumn)
        {
          String veganVal = getCellContents(cell, column + 1);
          if (veganVal.trim().equalsIgnoreCase("Yes"))
            vegan = "'T'";
          if (veganVal.trim().equalsIgnoreCase("No"))
            vegan = "'F'";
        }
        
        // Vegetarian
        if (column == vegetarianColumn)
        {
          String vegetarianVal = getCellContents(cell, column + 1);
          if (vegetarianVal.trim().equalsIgnoreCase("Yes"))
            vegetarian = "'T'";
          if (vegetarianVal.trim().equalsIgnoreCase("No"))
            vegetarian = "'F'";
        }
        
        // Biodynamically certified
        if (column == biodynamicallyCertifiedColumn)
        {
          String biodynamicallyCertifiedVal = getCellContents(cell, column + 1);
          if (biodynamicallyCertifiedVal.trim().equalsIgnoreCase("Yes"))
            biodynamicallyCertified = "'T'";
          if (biodynamicallyCertifiedVal.trim().equalsIgnoreCase("No"))
            biodynamicallyCertified = "'F'";
        }
        
        // Fairtrade certified
        if (column == fairtradeCertifiedColumn)
        {
          String fairtradeCertifiedVal = getCellContents(cell, column + 1);
          if (fairtradeCertifiedVal.trim().equalsIgnoreCase("Yes"))
            fairtradeCertified = "'T'";
          if (fairtradeCertifiedVal.trim().equalsIgnoreCase("No"))
            fairtradeCertified = "'F'";
        }
        
        // Halal
        if (column == halalColumn)
        {
          String halalVal = getCellContents(cell, column + 1);
          if (halalVal.trim().equalsIgnoreCase("Yes"))
            halal = "'T'";
          if (halalVal.trim().equalsIgnoreCase("No"))
            halal = "'F'";
        }
        
        // Halal certified
        if (column == halalCertifiedColumn)
        {
          String halalCertifiedVal = getCellContents(cell, column + 1);
          if (halalCertifiedVal.trim().equalsIgnoreCase("Yes"))
            halalCertified = "'T'";
          if (halalCertifiedVal.trim().equalsIgnoreCase("No"))
            halalCertified = "'F'";
        }
        
        // Kosher
        if (column == kosherColumn)
        {
          String kosherVal = getCellContents(cell, column + 1);
          if (kosherVal.trim().equalsIgnoreCase("Yes"))
            kosher = "'T'";
          if (kosherVal.trim().equalsIgnoreCase("No"))
            kosher = "'F'";
        }
        
        // Kosher certified
        if (column == kosherCertifiedColumn)
        {
          String kosherCertifiedVal = getCellContents(cell, column + 1);
          if (kosherCertifiedVal.trim().equalsIgnoreCase("Yes"))
            kosherCertified = "'T'";
          if (kosherCertifiedVal.trim().equalsIgnoreCase("No"))
            kosherCertified = "'F'";
        }
        
        // Organic
        if (column == organicColumn)
        {
          String organicVal = getCellContents(cell, column + 1);
          if (organicVal.trim().equalsIgnoreCase("Yes"))
            organic = "'T'";
          if (organicVal.trim().equalsIgnoreCase("No"))
            organic = "'F'";
        }
        
        // Organically certified
        if (column == organicallyCertifiedColumn)
        {
          String organicallyCertifiedVal = getCellContents(cell, column + 1);
          if (organicallyCertifiedVal.trim().equalsIgnoreCase("Yes"))
            organicallyCertified = "'T'";
          if (organicallyCertifiedVal.trim().equalsIgnoreCase("No"))
            organicallyCertified = "'F'";
        }
        
        // GMO certified
        if (column == gmoCertifiedColumn)
        {
          String gmoCertifiedVal = getCellContents(cell, column + 1);
          if (gmoCertifiedVal.trim().equalsIgnoreCase("Yes"))
            gmoCertified = "'T'";
          if (gmoCertifiedVal.trim().equalsIgnoreCase("No"))
            gmoCertified = "'F'";
        }
        
        // Presence of GMO
        if (column == presenceOfGMOColumn)
        {
          String presenceOfGMOVal = getCellContents(cell, column + 1);
          if (presenceOfGMOVal.trim().equalsIgnoreCase("Yes"))
            presenceOfGMO = "'T'";
          if (presenceOfGMOVal.trim().equalsIgnoreCase("No"))
            presenceOfGMO = "'F'";
        }
        
        // Presence of irradiation
        if (column == presenceOfIrradiationColumn)
        {
          String presenceOfIrradiationVal = getCellContents(cell, column + 1);
          if (presenceOfIrradiationVal.trim().equalsIgnoreCase("Yes"))
            presenceOfIrradiation = "'T'";
          if (presenceOfIrradiationVal.trim().equalsIgnoreCase("No"))
            presenceOfIrradiation = "'F'";
        }
        
        // Contains celery
        if (column == containsCeleryColumn)
        {
          String containsCeleryVal = getCellContents(cell, column + 1);
          if (containsCeleryVal.trim().equalsIgnoreCase("Yes"))
            containsCelery = "'T'";
          if (containsCeleryVal.trim().equalsIgnoreCase("No"))
            containsCelery = "'F'";
        }
        
        // Contamination risk celery
        if (column == contaminationRiskCeleryColumn)
        {
          String contaminationRiskCeleryVal = getCellContents(cell, column + 1);
          if (contaminationRiskCeleryVal.trim().equalsIgnoreCase("Yes"))
            contaminationRiskCelery = "'T'";
          if (contaminationRiskCeleryVal.trim().equalsIgnoreCase("No"))
            contaminationRiskCelery = "'F'";
        }
        
        // Contains gluten
        if (column == containsGlutenColumn)
        {
          String containsGlutenVal = getCellContents(cell, column + 1);
          if (containsGlutenVal.trim().equalsIgnoreCase("Yes"))
            containsGluten = "'T'";
          if (containsGlutenVal.trim().equalsIgnoreCase("No"))
            containsGluten = "'F'";
        }
        
        // Contamination risk gluten
        if (column == contaminationRiskGlutenColumn)
        {
          String contaminationRiskGlutenVal = getCellContents(cell, column + 1);
          if (contaminationRiskGlutenVal.trim().equalsIgnoreCase("Yes"))
            contaminationRiskGluten = "'T'";
          if (contaminationRiskGlutenVal.trim().equalsIgnoreCase("No"))
            contaminationRiskGluten = "'F'";
        }
        
        //  Contains crustacean
        if (column == containsCrustaceanColumn)
        {
          String containsCrustaceanVal = getCellContents(cell, column + 1);
          if (containsCrustaceanVal.trim().equalsIgnoreCase("Yes"))
            containsCrustacean = "'T'";
          if (containsCrustaceanVal.trim().equalsIgnoreCase("No"))
            containsCrustacean = "'F'";
        }
        
        //  Contamination risk crustacean
        if (column == contaminationRiskCrustaceanColumn)
        {
          String contaminationRiskCrustaceanVal = getCellContents(cell, column + 1);
          if (contaminationRiskCrustaceanVal.trim().equalsIgnoreCase("Yes"))
            contaminationRiskCrustacean = "'T'";
          if (contaminationRiskCrustaceanVal.trim().equalsIgnoreCase("No"))
            contaminationRiskCrustacean = "'F'";
        }
        
        // Contains egg
        if (column == containsEggColumn)
        {
          String containsEggVal = getCellContents(cell, column + 1);
          if (containsEggVal.trim().equalsIgnoreCase("Yes"))
            containsEgg = "'T'";
          if (containsEggVal.trim().equalsIgnoreCase("No"))
            containsEgg = "'F'";
        }
        
        // Contamination risk egg
        if (column == contaminationRiskEggColumn)
        {
          String contaminationRiskEggVal = getCellContents(cell, column + 1);
          if (contaminationRiskEggVal.trim().equalsIgnoreCase("Yes"))
            contaminationRiskEgg = "'T'";
          if (contaminationRiskEggVal.trim().equalsIgnoreCase("No"))
            contaminationRiskEgg = "'F'";
        }
        
        //  Contains fish
        if (column == containsFishColumn)
        {
          String containsFishVal = getCellContents(cell, column + 1);
          if (containsFishVal.trim().equalsIgnoreCase("Yes"))
            containsFish = "'T'";
          if (containsFishVal.trim().equalsIgnoreCase("No"))
            containsFish = "'F'";
        }
        
        //  Contamination risk fish
        if (column == contaminationRiskFishColumn)
        {
          String contaminationRiskFishVal = getCellContents(cell, column + 1);
          if (contaminationRiskFishVal.trim().equalsIgnoreCase("Yes"))
            contaminationRiskFish = "'T'";
          if (contaminationRiskFishVal.trim().equalsIgnoreCase("No"))
            contaminationRiskFish = "'F'";
        }
        
        // Contains lupin
        if (column == containsLupinColumn)
        {
          String containsLupinVal = getCellContents(cell, column + 1);
          if (containsLupinVal.trim().equalsIgnoreCase("Yes"))
            containsLupin = "'T'";
          if (containsLupinVal.trim().equalsIgnoreCase("No"))
            containsLupin = "'F'";
        }
        
        // Contamination risk lupin
        if (column == contaminationRiskLupinColumn)
        {
          String contaminationRiskLupinVal = getCellContents(cell, column + 1);
          if (contaminationRiskLupinVal.trim().equalsIgnoreCase("Yes"))
            contaminationRiskLupin = "'T'";
          if (contaminationRiskLupinVal.trim().equalsIgnoreCase("No"))
            contaminationRiskLupin = "'F'";
        }
        
        // Contains milk
        if (column == containsMilkColumn)
        {
          String containsMilkVal = getCellContents(cell, column + 1);
          if (containsMilkVal.trim().equalsIgnoreCase("Yes"))
            containsMilk = "'T'";
          if (containsMilkVal.trim().equalsIgnoreCase("No"))
            containsMilk = "'F'";
        }
        
        // Contamination risk milk
        if (column == contaminationRiskMilkColumn)
        {
          String contaminationRiskMilkVal = getCellContents(cell, column + 1);
          if (contaminationRiskMilkVal.trim().equalsIgnoreCase("Yes"))
            contaminationRiskMilk = "'T'";
          if (contaminationRiskMilkVal.trim().equalsIgnoreCase("No"))
            contaminationRiskMilk = "'F'";
        }
        
        // Contains mollusc
        if (column == containsMolluscColumn)
        {
          String containsMolluscVal = getCellContents(cell, column + 1);
          if (containsMolluscVal.trim().equalsIgnoreCase("Yes"))
            containsMollusc = "'T'";
          if (containsMolluscVal.trim().equalsIgnoreCase("No"))
            containsMollusc = "'F'";
        }
        
        // Contamination risk mollusc
        if (column == contaminationRiskMolluscColumn)
        {
          String contaminationRiskMolluscVal = getCellContents(cell, column + 1);
          if (contaminationRiskMolluscVal.trim().equalsIgnoreCase("Yes"))
            contaminationRiskMollusc = "'T'";
          if (contaminationRiskMolluscVal.trim().equalsIgnoreCase("No"))
            contaminationRiskMollusc = "'F'";
        }
        
        // Contains mustard
        if (column == containsMustardColumn)
        {
          String containsMustardVal = getCellContents(cell, column + 1);
          if (containsMustardVal.trim().equalsIgnoreCase("Yes"))
            containsMustard = "'T'";
          if (containsMustardVal.trim().equalsIgnoreCase("No"))
            containsMustard = "'F'";
        }
        
        // Contamination risk mustard
        if (column == contaminationRiskMustardColumn)
        {
          String contaminationRiskMustardVal = getCellContents(cell, column + 1);
          if (contaminationRiskMustardVal.trim().equalsIgnoreCase("Yes"))
            contaminationRiskMustard = "'T'";
          if (contaminationRiskMustardVal.trim().equalsIgnoreCase("No"))
            contaminationRiskMustard = "'F'";
        }
        
        // Contains peanut
        if (column == containsPeanutColumn)
        {
          String containsPeanutVal = getCellContents(cell, column + 1);
          if (containsPeanutVal.trim().equalsIgnoreCase("Yes"))
            containsPeanut = "'T'";
          if (containsPeanutVal.trim().equalsIgnoreCase("No"))
            containsPeanut = "'F'";
        }
        
        // Contamination risk peanut
        if (column == contaminationRiskPeanutColumn)
        {
          String contaminationRiskPeanutVal = getCellContents(cell, column + 1);
          if (contaminationRiskPeanutVal.trim().equalsIgnoreCase("Yes"))
            contaminationRiskPeanut = "'T'";
          if (contaminationRiskPeanutVal.trim().equalsIgnoreCase("No"))
            contaminationRiskPeanut = "'F'";
        }
        
        // Contains sesame seed
        if (column == containsSesameSeedColumn)
        {
          String containsSesameSeedVal = getCellContents(cell, column + 1);
          if (containsSesameSeedVal.trim().equalsIgnoreCase("Yes"))
            containsSesameSeed = "'T'";
          if (containsSesameSeedVal.trim().equalsIgnoreCase("No"))
            containsSesameSeed = "'F'";
        }
        
        // Contamination risk sesame seed
        if (column == contaminationRiskSesameSeedColumn)
        {
          String contaminationRiskSesameSeedVal = getCellContents(cell, column + 1);
          if (contaminationRiskSesameSeedVal.trim().equalsIgnoreCase("Yes"))
            contaminationRiskSesameSeed = "'T'";
          if (contaminationRiskSesameSeedVal.trim().equalsIgnoreCase("No"))
            contaminationRiskSesameSeed = "'F'";
        }
        
        // Contains soyabeans
        if (column == containsSoyabeansColumn)
        {
          String containsSoyabeansVal = getCellContents(cell, column + 1);
          if (containsSoyabeansVal.trim().equalsIgnoreCase("Yes"))
            containsSoyabeans = "'T'";
          if (containsSoyabeansVal.trim().equalsIgnoreCase("No"))
            containsSoyabeans = "'F'";
        }
        
        // Contamination risk soyabeans
        if (column == contaminationRiskSoyabeansColumn)
        {
          String contaminationRiskSoyabeansVal = getCellContents(cell, column + 1);
          if (contaminationRiskSoyabeansVal.trim().equalsIgnoreCase("Yes"))
            contaminationRiskSoyabeans = "'T'";
          if (contaminationRiskSoyabeansVal.trim().equalsIgnoreCase("No"))
            contaminationRiskSoyabeans = "'F'";
        }
        
        // Contains sulphite
        if (column == containsSulphiteColumn)
        {
          String containsSulphiteVal = getCellContents(cell, column + 1);
          if (containsSulphiteVal.trim().equalsIgnoreCase("Yes"))
            containsSulphite = "'T'";
          if (containsSulphiteVal.trim().equalsIgnoreCase("No"))
            containsSulphite = "'F'";
        }
        
        // Contamination risk sulphite
        if (column == contaminationRiskSulphiteColumn)
        {
          String contaminationRiskSulphiteVal = getCellContents(cell, column + 1);
          if (contaminationRiskSulphiteVal.trim().equalsIgnoreCase("Yes"))
            contaminationRiskSulphite = "'T'";
          if (contaminationRiskSulphiteVal.trim().equalsIgnoreCase("No"))
            contaminationRiskSulphite = "'F'";
        }
        
        // Contains tree nut
        if (column == containsTreeNutColumn)
        {
          String containsTreeNutVal = getCellContents(cell, column + 1);
          if (containsTreeNutVal.trim().equalsIgnoreCase("Yes"))
            containsTreeNut = "'T'";
          if (containsTreeNutVal.trim().equalsIgnoreCase("No"))
            containsTreeNut = "'F'";
        }
        
        // Contamination risk tree nut
        if (column == contaminationRiskTreeNutColumn)
        {
          String contaminationRiskTreeNutVal = getCellContents(cell, column + 1);
          if (contaminationRiskTreeNutVal.trim().equalsIgnoreCase("Yes"))
            contaminationRiskTreeNut = "'T'";
          if (contaminationRiskTreeNutVal.trim().equalsIgnoreCase("No"))
            contaminationRiskTreeNut = "'F'";
        }
        
        // Contains glutamates
        if (column == containsGlutamatesColumn)
        {
          String containsGlutamatesVal = getCellContents(cell, column + 1);
          if (containsGlutamatesVal.trim().equalsIgnoreCase("Yes"))
            containsGlutamates = "'T'";
          if (containsGlutamatesVal.trim().equalsIgnoreCase("No"))
            containsGlutamates = "'F'";
        }
        
        // Contains additives
        if (column == containsAdditivesColumn)
        {
          String containsAdditivesVal = getCellContents(cell, column + 1);
          if (containsAdditivesVal.trim().equalsIgnoreCase("Yes"))
            containsAdditives = "'T'";
          if (containsAdditivesVal.trim().equalsIgnoreCase("No"))
            containsAdditives = "'F'";
        }
        
        // Contains artificial flavours
        if (column == containsArtificialFlavoursColumn)
        {
          String containsArtificialFlavoursVal = getCellContents(cell, column + 1);
          if (containsArtificialFlavoursVal.trim().equalsIgnoreCase("Yes"))
            containsArtificialFlavours = "'T'";
          if (containsArtificialFlavoursVal.trim().equalsIgnoreCase("No"))
            containsArtificialFlavours = "'F'";
        }
        
        // Contains aspartame
        if (column == containsAspartameColumn)
        {
          String containsAspartameVal = getCellContents(cell, column + 1);
          if (containsAspartameVal.trim().equalsIgnoreCase("Yes"))
            containsAspartame = "'T'";
          if (containsAspartameVal.trim().equalsIgnoreCase("No"))
            containsAspartame = "'F'";
        }
        
        // Contains benzoates
        if (column == containsBenzoatesColumn)
        {
          String containsBenzoatesVal = getCellContents(cell, column + 1);
          if (containsBenzoatesVal.trim().equalsIgnoreCase("Yes"))
            containsBenzoates = "'T'";
          if (containsBenzoatesVal.trim().equalsIgnoreCase("No"))
            containsBenzoates = "'F'";
        }
        
        // Contains cacao
        if (column == containsCacaoColumn)
        {
          String containsCacaoVal = getCellContents(cell, column + 1);
          if (containsCacaoVal.trim().equalsIgnoreCase("Yes"))
            containsCacao = "'T'";
          if (containsCacaoVal.trim().equalsIgnoreCase("No"))
            containsCacao = "'F'";
        }
        
        // Contains caffeine
        if (column == containsCaffeineColumn)
        {
          String containsCaffeineVal = getCellContents(cell, column + 1);
          if (containsCaffeineVal.trim().equalsIgnoreCase("Yes"))
            containsCaffeine = "'T'";
          if (containsCaffeineVal.trim().equalsIgnoreCase("No"))
            containsCaffeine = "'F'";
        }
        
        // Contains GM foodstuffs
        if (column == containsGMFoodstuffsColumn)
        {
          String containsGMFoodstuffsVal = getCellContents(cell, column + 1);
          if (containsGMFoodstuffsVal.trim().equalsIgnoreCase("Yes"))
            containsGMFoodstuffs = "'T'";
          if (containsGMFoodstuffsVal.trim().equalsIgnoreCase("No"))
            containsGMFoodstuffs = "'F'";
        }
        
        // Contains egg based fining agent
        if (column == containsEggBasedFiningAgentColumn)
        {
          String containsEggBasedFiningAgentVal = getCellContents(cell, column + 1);
          if (containsEggBasedFiningAgentVal.trim().equalsIgnoreCase("Yes"))
            containsEggBasedFiningAgent = "'T'";
          if (containsEggBasedFiningAgentVal.trim().equalsIgnoreCase("No"))
            containsEggBasedFiningAgent = "'F'";
        }
        
        // Contains glycyrrhizinic acid
        if (column == containsGlycyrrhizinicAcidColumn)
        {
          String containsGlycyrrhizinicAcidVal = getCellContents(cell, column + 1);
          if (containsGlycyrrhizinicAcidVal.trim().equalsIgnoreCase("Yes"))
            containsGlycyrrhizinicAcid = "'T'";
          if (containsGlycyrrhizinicAcidVal.trim().equalsIgnoreCase("No"))
            containsGlycyrrhizinicAcid = "'F'";
        }
        
        // Contains GM additives
        if (column == containsGMAdditivesColumn)
        {
          String containsGMAdditivesVal = getCellContents(cell, column + 1);
          if (containsGMAdditivesVal.trim().equalsIgnoreCase("Yes"))
            containsGMAdditives = "'T'";
          if (containsGMAdditivesVal.trim().equalsIgnoreCase("No"))
            containsGMAdditives = "'F'";
        }
        
        // Contains hydrogenated vegetable oils
        if (column == containsHydrogenatedVegetableOilsColumn)
        {
          String containsHydrogenatedVegetableOilsVal = getCellContents(cell, column + 1);
          if (containsHydrogenatedVegetableOilsVal.trim().equalsIgnoreCase("Yes"))
            containsHydrogenatedVegetableOils = "'T'";
          if (containsHydrogenatedVegetableOilsVal.trim().equalsIgnoreCase("No"))
            containsHydrogenatedVegetableOils = "'F'";
        }
        
        // Contains EC compliant egg
        if (column == containsECCompliantEggColumn)
        {
          String containsECCompliantEggVal = getCellContents(cell, column + 1);
          if (containsECCompliantEggVal.trim().equalsIgnoreCase("Yes"))
            containsECCompliantEgg = "'T'";
          if (containsECCompliantEggVal.trim().equalsIgnoreCase("No"))
            containsECCompliantEgg = "'F'";
        }
        
        // Contains irradiated foodstuffs
        if (column == containsIrradiatedFoodstuffsColumn)
        {
          String containsIrradiatedFoodstuffsVal = getCellContents(cell, column + 1);
          if (containsIrradiatedFoodstuffsVal.trim().equalsIgnoreCase("Yes"))
            containsIrradiatedFoodstuffs = "'T'";
          if (containsIrradiatedFoodstuffsVal.trim().equalsIgnoreCase("No"))
            containsIrradiatedFoodstuffs = "'F'";
        }
        
        // Contains maize
        if (column == containsMaizeColumn)
        {
          String containsMaizeVal = getCellContents(cell, column + 1);
          if (containsMaizeVal.trim().equalsIgnoreCase("Yes"))
            containsMaize = "'T'";
          if (containsMaizeVal.trim().equalsIgnoreCase("No"))
            containsMaize = "'F'";
        }
        
        // Contains milk based fining agent
        if (column == containsMilkBasedFiningAgentColumn)
        {
          String containsMilkBasedFiningAgentVal = getCellContents(cell, column + 1);
          if (containsMilkBasedFiningAgentVal.trim().equalsIgnoreCase("Yes"))
            containsMilkBasedFiningAgent = "'T'";
          if (containsMilkBasedFiningAgentVal.trim().equalsIgnoreCase("No"))
            containsMilkBasedFiningAgent = "'F'";
        }
        
        // Contains MRM
        if (column == containsMRMColumn)
        {
          String containsMRMVal = getCellContents(cell, column + 1);
          if (containsMRMVal.trim().equalsIgnoreCase("Yes"))
            containsMRM = "'T'";
          if (containsMRMVal.trim().equalsIgnoreCase("No"))
            containsMRM = "'F'";
        }
        
        // Contains palm oil
        if (column == containsPalmOilColumn)
        {
          String containsPalmOilVal = getCellContents(cell, column + 1);
          if (containsPalmOilVal.trim().equalsIgnoreCase("Yes"))
            containsPalmOil = "'T'";
          if (containsPalmOilVal.trim().equalsIgnoreCase("No"))
            containsPalmOil = "'F'";
        }
        
        // Contains preservatives
        if (column == containsPreservativesColumn)
        {
          String containsPreservativesVal = getCellContents(cell, column + 1);
          if (containsPreservativesVal.trim().equalsIgnoreCase("Yes"))
            containsPreservatives = "'T'";
          if (containsPreservativesVal.trim().equalsIgnoreCase("No"))
            containsPreservatives = "'F'";
        }
        
        // Contains sulphite ammonia caramel
        if (column == containsSulphiteAmmoniaCaramelColumn)
        {
          String containsSulphiteAmmoniaCaramelVal = getCellContents(cell, column + 1);
          if (containsSulphiteAmmoniaCaramelVal.trim().equalsIgnoreCase("Yes"))
            containsSulphiteAmmoniaCaramel = "'T'";
          if (containsSulphiteAmmoniaCaramelVal.trim().equalsIgnoreCase("No"))
            containsSulphiteAmmoniaCaramel = "'F'";
        }
        
        // Contains titanium dioxide
        if (column == containsTitaniumDioxideColumn)
        {
          String containsTitaniumDioxideVal = getCellContents(cell, column + 1);
          if (containsTitaniumDioxideVal.trim().equalsIgnoreCase("Yes"))
            containsTitaniumDioxide = "'T'";
          if (containsTitaniumDioxideVal.trim().equalsIgnoreCase("No"))
            containsTitaniumDioxide = "'F'";
        }
        
        // Contains wheat rye barley Oats
        if (column == containsWheatRyeBarleyOatsColumn)
        {
          String containsWheatRyeBarleyOatsVal = getCellContents(cell, column + 1);
          if (containsWheatRyeBarleyOatsVal.trim().equalsIgnoreCase("Yes"))
            containsWheatRyeBarleyOats = "'T'";
          if (containsWheatRyeBarleyOatsVal.trim().equalsIgnoreCase("No"))
            containsWheatRyeBarleyOats = "'F'";
        }
        
        // Processed using egg based fining agents
        if (column == processedUsingEggBasedFiningAgentsColumn)
        {
          String processedUsingEggBasedFiningAgentsVal = getCellContents(cell, column + 1);
          if (processedUsingEggBasedFiningAgentsVal.trim().equalsIgnoreCase("Yes"))
            processedUsingEggBasedFiningAgents = "'T'";
          if (processedUsingEggBasedFiningAgentsVal.trim().equalsIgnoreCase("No"))
            processedUsingEggBasedFiningAgents = "'F'";
        }
        
        // Processed using milk based fining agents
        if (column == processedUsingMilkBasedFiningAgentsColumn)
        {
          String processedUsingMilkBasedFiningAgentsVal = getCellContents(cell, column + 1);
          if (processedUsingMilkBasedFiningAgentsVal.trim().equalsIgnoreCase("Yes"))
            processedUsingMilkBasedFiningAgents = "'T'";
          if (processedUsingMilkBasedFiningAgentsVal.trim().equalsIgnoreCase("No"))
            processedUsingMilkBasedFiningAgents = "'F'";
        }
        
        // Processed using fish based fining agents
        if (column == processedUsingFishBasedFiningAgentsColumn)
        {
          String processedUsingFishBasedFiningAgentsVal = getCellContents(cell, column + 1);
          if (processedUsingFishBasedFiningAgentsVal.trim().equalsIgnoreCase("Yes"))
            processedUsingFishBasedFiningAgents = "'T'";
          if (processedUsingFishBasedFiningAgentsVal.trim().equalsIgnoreCase("No"))
            processedUsingFishBasedFiningAgents = "'F'";
        }
        
        // Processed using pork based fining agents
        if (column == processedUsingPorkBasedFiningAgentsColumn)
        {
          String processedUsingPorkBasedFiningAgentsVal = getCellContents(cell, column + 1);
          if (processedUsingPorkBasedFiningAgentsVal.trim().equalsIgnoreCase("Yes"))
            processedUsingPorkBasedFiningAgents = "'T'";
          if (processedUsingPorkBasedFiningAgentsVal.trim().equalsIgnoreCase("No"))
            processedUsingPorkBasedFiningAgents = "'F'";
        }
        
        // Processed using crustacean based fining agents
        if (column == processedUsingCrustaceanBasedFiningAgentsColumn)
        {
          String processedUsingCrustaceanBasedFiningAgentsVal = getCellContents(cell, column + 1);
          if (processedUsingCrustaceanBasedFiningAgentsVal.trim().equalsIgnoreCase("Yes"))
            processedUsingCrustaceanBasedFiningAgents = "'T'";
          if (processedUsingCrustaceanBasedFiningAgentsVal.trim().equalsIgnoreCase("No"))
            processedUsingCrustaceanBasedFiningAgents = "'F'";
        }
        
        // Last reviewed date
        if (column == lastReviewedDateColumn)
        {
          // setDate is inside the try block, so a string LightDateField cannot parse is logged
          // like a numeric format error. A date-formatted cell arrives already formatted by
          // getCellContents in the configured display format.
          try
          {
            String lastReviewedDateStr = getCellContents(cell, column + 1);
            lastReviewedDate.setDate (lastReviewedDateStr);
          }
          catch (Exception ex)
          {
            // An empty cell makes setDate throw or do nothing, but here it is neither logged nor
            // counted as an error. The date then keeps its initial state.
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for last reviewed date:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Energy Kcal
        if (column == energyKCalColumn)
        {
          try
          {
            energyKCal = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for energy (Kcal):"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Energy Kj
        if (column == energyKJColumn)
        {
          try
          {
            energyKJ = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for energy (Kj):"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Total fat
        if (column == totalFatColumn)
        {
          try
          {
            totalFat = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for total fat:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Saturated fat
        if (column == saturatedFatColumn)
        {
          try
          {
            saturatedFat = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for saturated fat:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Carbohydrates
        if (column == carbohydratesColumn)
        {
          try
          {
            carbohydrates = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for carbohydrates:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Total sugars
        if (column == totalSugarsColumn)
        {
          try
          {
            totalSugars = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for total sugars:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Sodium
        if (column == sodiumColumn)
        {
          try
          {
            sodium = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for sodium:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Protein
        if (column == proteinColumn)
        {
          try
          {
            protein = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for protein:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Fibre
        if (column == fibreColumn)
        {
          try
          {
            fibre = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for fibre:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }

        // Salt
        if (column == saltColumn)
        {
          try
          {
            salt = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for salt:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Bottle glass pre-consumer recycled content
        if (column == bottleGlassPreConsumerRecycledContentColumn)
        {
          try
          {
            // A recycled-content value is taken as entered, with no percent scaling and no 0 to
            // 100 range check. For example, 150 is accepted.
            bottleGlassPreConsumerRecycledContent = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for bottle glass pre-consumer recycled content:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Bottle glass post-consumer recycled content
        if (column == bottleGlassPostConsumerRecycledContentColumn)
        {
          try
          {
            bottleGlassPostConsumerRecycledContent = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for bottle glass post-consumer recycled content:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Bottle glass renewable source
        if (column == bottleGlassRenewableSourceColumn)
        {
          String bottleGlassRenewableSourceVal = getCellContents(cell, column + 1);
          if (bottleGlassRenewableSourceVal.trim().equalsIgnoreCase("Yes"))
            bottleGlassRenewableSource = "'T'";
          if (bottleGlassRenewableSourceVal.trim().equalsIgnoreCase("No"))
            bottleGlassRenewableSource = "'F'";
        }
        
        // Bottle glass on pack recycling label displayed
        if (column == bottleGlassOnPackRecyclingLabelDisplayedColumn)
        {
          String bottleGlassOnPackRecyclingLabelDisplayedVal = getCellContents(cell, column + 1);
          if (bottleGlassOnPackRecyclingLabelDisplayedVal.trim().equalsIgnoreCase("Yes"))
            bottleGlassOnPackRecyclingLabelDisplayed = "'T'";
          if (bottleGlassOnPackRecyclingLabelDisplayedVal.trim().equalsIgnoreCase("No"))
            bottleGlassOnPackRecyclingLabelDisplayed = "'F'";
        }
        
        // Bottle glass green dot symbol
        if (column == bottleGlassGreenDotSymbolColumn)
        {
          String bottleGlassGreenDotSymbolVal = getCellContents(cell, column + 1);
          if (bottleGlassGreenDotSymbolVal.trim().equalsIgnoreCase("Yes"))
            bottleGlassGreenDotSymbol = "'T'";
          if (bottleGlassGreenDotSymbolVal.trim().equalsIgnoreCase("No"))
            bottleGlassGreenDotSymbol = "'F'";
        }
        
        // Bottle paper/cardboard pre-consumer recycled content
        if (column == bottlePaperPreConsumerRecycledContentColumn)
        {
          try
          {
            bottlePaperPreConsumerRecycledContent = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for bottle paper/cardboard pre-consumer recycled content:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Bottle paper/cardboard post-consumer recycled content
        if (column == bottlePaperPostConsumerRecycledContentColumn)
        {
          try
          {
            bottlePaperPostConsumerRecycledContent = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for bottle paper/cardboard post-consumer recycled content:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Bottle paper/cardboard renewable source
        if (column == bottlePaperRenewableSourceColumn)
        {
          String bottlePaperRenewableSourceVal = getCellContents(cell, column + 1);
          if (bottlePaperRenewableSourceVal.trim().equalsIgnoreCase("Yes"))
            bottlePaperRenewableSource = "'T'";
          if (bottlePaperRenewableSourceVal.trim().equalsIgnoreCase("No"))
            bottlePaperRenewableSource = "'F'";
        }
        
        // Bottle paper/cardboard on pack recycling label displayed
        if (column == bottlePaperOnPackRecyclingLabelDisplayedColumn)
        {
          String bottlePaperOnPackRecyclingLabelDisplayedVal = getCellContents(cell, column + 1);
          if (bottlePaperOnPackRecyclingLabelDisplayedVal.trim().equalsIgnoreCase("Yes"))
            bottlePaperOnPackRecyclingLabelDisplayed = "'T'";
          if (bottlePaperOnPackRecyclingLabelDisplayedVal.trim().equalsIgnoreCase("No"))
            bottlePaperOnPackRecyclingLabelDisplayed = "'F'";
        }
        
        // Bottle paper/cardboard green dot symbol
        if (column == bottlePaperGreenDotSymbolColumn)
        {
          String bottlePaperGreenDotSymbolVal = getCellContents(cell, column + 1);
          if (bottlePaperGreenDotSymbolVal.trim().equalsIgnoreCase("Yes"))
            bottlePaperGreenDotSymbol = "'T'";
          if (bottlePaperGreenDotSymbolVal.trim().equalsIgnoreCase("No"))
            bottlePaperGreenDotSymbol = "'F'";
        }
        
        // Bottle aluminium pre-consumer recycled content
        if (column == bottleAluminiumPreConsumerRecycledContentColumn)
        {
          try
          {
            bottleAluminiumPreConsumerRecycledContent = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for bottle aluminium pre-consumer recycled content:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Bottle aluminium post-consumer recycled content
        if (column == bottleAluminiumPostConsumerRecycledContentColumn)
        {
          try
          {
            bottleAluminiumPostConsumerRecycledContent = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for bottle aluminium post-consumer recycled content:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Bottle aluminium renewable source
        if (column == bottleAluminiumRenewableSourceColumn)
        {
          String bottleAluminiumRenewableSourceVal = getCellContents(cell, column + 1);
          if (bottleAluminiumRenewableSourceVal.trim().equalsIgnoreCase("Yes"))
            bottleAluminiumRenewableSource = "'T'";
          if (bottleAluminiumRenewableSourceVal.trim().equalsIgnoreCase("No"))
            bottleAluminiumRenewableSource = "'F'";
        }
        
        // Bottle aluminium on pack recycling label displayed
        if (column == bottleAluminiumOnPackRecyclingLabelDisplayedColumn)
        {
          String bottleAluminiumOnPackRecyclingLabelDisplayedVal = getCellContents(cell, column + 1);
          if (bottleAluminiumOnPackRecyclingLabelDisplayedVal.trim().equalsIgnoreCase("Yes"))
            bottleAluminiumOnPackRecyclingLabelDisplayed = "'T'";
          if (bottleAluminiumOnPackRecyclingLabelDisplayedVal.trim().equalsIgnoreCase("No"))
            bottleAluminiumOnPackRecyclingLabelDisplayed = "'F'";
        }
        
        // Bottle aluminium green dot symbol
        if (column == bottleAluminiumGreenDotSymbolColumn)
        {
          String bottleAluminiumGreenDotSymbolVal = getCellContents(cell, column + 1);
          if (bottleAluminiumGreenDotSymbolVal.trim().equalsIgnoreCase("Yes"))
            bottleAluminiumGreenDotSymbol = "'T'";
          if (bottleAluminiumGreenDotSymbolVal.trim().equalsIgnoreCase("No"))
            bottleAluminiumGreenDotSymbol = "'F'";
        }
        
        // Bottle cork pre-consumer recycled content
        if (column == bottleCorkPreConsumerRecycledContentColumn)
        {
          try
          {
            bottleCorkPreConsumerRecycledContent = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for bottle cork pre-consumer recycled content:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Bottle cork post-consumer recycled content
        if (column == bottleCorkPostConsumerRecycledContentColumn)
        {
          try
          {
            bottleCorkPostConsumerRecycledContent = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for bottle cork post-consumer recycled content:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Bottle cork renewable source
        if (column == bottleCorkRenewableSourceColumn)
        {
          String bottleCorkRenewableSourceVal = getCellContents(cell, column + 1);
          if (bottleCorkRenewableSourceVal.trim().equalsIgnoreCase("Yes"))
            bottleCorkRenewableSource = "'T'";
          if (bottleCorkRenewableSourceVal.trim().equalsIgnoreCase("No"))
            bottleCorkRenewableSource = "'F'";
        }
        
        // Bottle cork on pack recycling label displayed
        if (column == bottleCorkOnPackRecyclingLabelDisplayedColumn)
        {
          String bottleCorkOnPackRecyclingLabelDisplayedVal = getCellContents(cell, column + 1);
          if (bottleCorkOnPackRecyclingLabelDisplayedVal.trim().equalsIgnoreCase("Yes"))
            bottleCorkOnPackRecyclingLabelDisplayed = "'T'";
          if (bottleCorkOnPackRecyclingLabelDisplayedVal.trim().equalsIgnoreCase("No"))
            bottleCorkOnPackRecyclingLabelDisplayed = "'F'";
        }
        
        // Bottle cork green dot symbol
        if (column == bottleCorkGreenDotSymbolColumn)
        {
          String bottleCorkGreenDotSymbolVal = getCellContents(cell, column + 1);
          if (bottleCorkGreenDotSymbolVal.trim().equalsIgnoreCase("Yes"))
            bottleCorkGreenDotSymbol = "'T'";
          if (bottleCorkGreenDotSymbolVal.trim().equalsIgnoreCase("No"))
            bottleCorkGreenDotSymbol = "'F'";
        }
        
        // Bottle plastic type of plastic
        if (column == bottlePlasticTypeOfPlasticColumn)
        {
          // A plastic type is a text value, not a Yes/No flag, so blank text is mapped to null
          // here.
          bottlePlasticTypeOfPlastic = getCellContents(cell, column + 1);
          if (bottlePlasticTypeOfPlastic.trim().equals(""))
            bottlePlasticTypeOfPlastic = null;
        }
        
        // Bottle plastic pre-consumer recycled content
        if (column == bottlePlasticPreConsumerRecycledContentColumn)
        {
          try
          {
            bottlePlasticPreConsumerRecycledContent = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for bottle plastic pre-consumer recycled content:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Bottle plastic post-consumer recycled content
        if (column == bottlePlasticPostConsumerRecycledContentColumn)
        {
          try
          {
            bottlePlasticPostConsumerRecycledContent = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for bottle plastic post-consumer recycled content:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Bottle plastic renewable source
        if (column == bottlePlasticRenewableSourceColumn)
        {
          String bottlePlasticRenewableSourceVal = getCellContents(cell, column + 1);
          if (bottlePlasticRenewableSourceVal.trim().equalsIgnoreCase("Yes"))
            bottlePlasticRenewableSource = "'T'";
          if (bottlePlasticRenewableSourceVal.trim().equalsIgnoreCase("No"))
            bottlePlasticRenewableSource = "'F'";
        }
        
        // Bottle plastic on pack recycling label displayed
        if (column == bottlePlasticOnPackRecyclingLabelDisplayedColumn)
        {
          String bottlePlasticOnPackRecyclingLabelDisplayedVal = getCellContents(cell, column + 1);
          if (bottlePlasticOnPackRecyclingLabelDisplayedVal.trim().equalsIgnoreCase("Yes"))
            bottlePlasticOnPackRecyclingLabelDisplayed = "'T'";
          if (bottlePlasticOnPackRecyclingLabelDisplayedVal.trim().equalsIgnoreCase("No"))
            bottlePlasticOnPackRecyclingLabelDisplayed = "'F'";
        }
        
        // Bottle plastic green dot symbol
        if (column == bottlePlasticGreenDotSymbolColumn)
        {
          String bottlePlasticGreenDotSymbolVal = getCellContents(cell, column + 1);
          if (bottlePlasticGreenDotSymbolVal.trim().equalsIgnoreCase("Yes"))
            bottlePlasticGreenDotSymbol = "'T'";
          if (bottlePlasticGreenDotSymbolVal.trim().equalsIgnoreCase("No"))
            bottlePlasticGreenDotSymbol = "'F'";
        }
        
        // Bottle wood pre-consumer recycled content
        if (column == bottleWoodPreConsumerRecycledContentColumn)
        {
          try
          {
            bottleWoodPreConsumerRecycledContent = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for bottle wood pre-consumer recycled content:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Bottle wood post-consumer recycled content
        if (column == bottleWoodPostConsumerRecycledContentColumn)
        {
          try
          {
            bottleWoodPostConsumerRecycledContent = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for bottle wood post-consumer recycled content:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Bottle wood renewable source
        if (column == bottleWoodRenewableSourceColumn)
        {
          String bottleWoodRenewableSourceVal = getCellContents(cell, column + 1);
          if (bottleWoodRenewableSourceVal.trim().equalsIgnoreCase("Yes"))
            bottleWoodRenewableSource = "'T'";
          if (bottleWoodRenewableSourceVal.trim().equalsIgnoreCase("No"))
            bottleWoodRenewableSource = "'F'";
        }
        
        // Bottle wood on pack recycling label displayed
        if (column == bottleWoodOnPackRecyclingLabelDisplayedColumn)
        {
          String bottleWoodOnPackRecyclingLabelDisplayedVal = getCellContents(cell, column + 1);
          if (bottleWoodOnPackRecyclingLabelDisplayedVal.trim().equalsIgnoreCase("Yes"))
            bottleWoodOnPackRecyclingLabelDisplayed = "'T'";
          if (bottleWoodOnPackRecyclingLabelDisplayedVal.trim().equalsIgnoreCase("No"))
            bottleWoodOnPackRecyclingLabelDisplayed = "'F'";
        }
        
        // Bottle wood green dot symbol
        if (column == bottleWoodGreenDotSymbolColumn)
        {
          String bottleWoodGreenDotSymbolVal = getCellContents(cell, column + 1);
          if (bottleWoodGreenDotSymbolVal.trim().equalsIgnoreCase("Yes"))
            bottleWoodGreenDotSymbol = "'T'";
          if (bottleWoodGreenDotSymbolVal.trim().equalsIgnoreCase("No"))
            bottleWoodGreenDotSymbol = "'F'";
        }
        
        // Bottle steel pre-consumer recycled content
        if (column == bottleSteelPreConsumerRecycledContentColumn)
        {
          try
          {
            bottleSteelPreConsumerRecycledContent = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for bottle steel pre-consumer recycled content:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Bottle steel post-consumer recycled content
        if (column == bottleSteelPostConsumerRecycledContentColumn)
        {
          try
          {
            bottleSteelPostConsumerRecycledContent = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for bottle steel post-consumer recycled content:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Bottle steel renewable source
        if (column == bottleSteelRenewableSourceColumn)
        {
          String bottleSteelRenewableSourceVal = getCellContents(cell, column + 1);
          if (bottleSteelRenewableSourceVal.trim().equalsIgnoreCase("Yes"))
            bottleSteelRenewableSource = "'T'";
          if (bottleSteelRenewableSourceVal.trim().equalsIgnoreCase("No"))
            bottleSteelRenewableSource = "'F'";
        }
        
        // Bottle steel on pack recycling label displayed
        if (column == bottleSteelOnPackRecyclingLabelDisplayedColumn)
        {
          String bottleSteelOnPackRecyclingLabelDisplayedVal = getCellContents(cell, column + 1);
          if (bottleSteelOnPackRecyclingLabelDisplayedVal.trim().equalsIgnoreCase("Yes"))
            bottleSteelOnPackRecyclingLabelDisplayed = "'T'";
          if (bottleSteelOnPackRecyclingLabelDisplayedVal.trim().equalsIgnoreCase("No"))
            bottleSteelOnPackRecyclingLabelDisplayed = "'F'";
        }
        
        // Bottle steel green dot symbol
        if (column == bottleSteelGreenDotSymbolColumn)
        {
          String bottleSteelGreenDotSymbolVal = getCellContents(cell, column + 1);
          if (bottleSteelGreenDotSymbolVal.trim().equalsIgnoreCase("Yes"))
            bottleSteelGreenDotSymbol = "'T'";
          if (bottleSteelGreenDotSymbolVal.trim().equalsIgnoreCase("No"))
            bottleSteelGreenDotSymbol = "'F'";
        }
        
        // Bottle wax pre-consumer recycled content
        if (column == bottleWaxPreConsumerRecycledContentColumn)
        {
          try
          {
            bottleWaxPreConsumerRecycledContent = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for bottle wax pre-consumer recycled content:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Bottle wax post-consumer recycled content
        if (column == bottleWaxPostConsumerRecycledContentColumn)
        {
          try
          {
            bottleWaxPostConsumerRecycledContent = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for bottle wax post-consumer recycled content:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Bottle wax renewable source
        if (column == bottleWaxRenewableSourceColumn)
        {
          String bottleWaxRenewableSourceVal = getCellContents(cell, column + 1);
          if (bottleWaxRenewableSourceVal.trim().equalsIgnoreCase("Yes"))
            bottleWaxRenewableSource = "'T'";
          if (bottleWaxRenewableSourceVal.trim().equalsIgnoreCase("No"))
            bottleWaxRenewableSource = "'F'";
        }
        
        // Bottle wax on pack recycling label displayed
        if (column == bottleWaxOnPackRecyclingLabelDisplayedColumn)
        {
          String bottleWaxOnPackRecyclingLabelDisplayedVal = getCellContents(cell, column + 1);
          if (bottleWaxOnPackRecyclingLabelDisplayedVal.trim().equalsIgnoreCase("Yes"))
            bottleWaxOnPackRecyclingLabelDisplayed = "'T'";
          if (bottleWaxOnPackRecyclingLabelDisplayedVal.trim().equalsIgnoreCase("No"))
            bottleWaxOnPackRecyclingLabelDisplayed = "'F'";
        }
        
        // Bottle wax green dot symbol
        if (column == bottleWaxGreenDotSymbolColumn)
        {
          String bottleWaxGreenDotSymbolVal = getCellContents(cell, column + 1);
          if (bottleWaxGreenDotSymbolVal.trim().equalsIgnoreCase("Yes"))
            bottleWaxGreenDotSymbol = "'T'";
          if (bottleWaxGreenDotSymbolVal.trim().equalsIgnoreCase("No"))
            bottleWaxGreenDotSymbol = "'F'";
        }
        
        // Inner case paper/cardboard pre-consumer recycled content
        if (column == innerCasePaperPreConsumerRecycledContentColumn)
        {
          try
          {
            innerCasePaperPreConsumerRecycledContent = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for case paper/cardboard pre-consumer recycled content:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Inner case paper/cardboard post-consumer recycled content
        if (column == innerCasePaperPostConsumerRecycledContentColumn)
        {
          try
          {
            innerCasePaperPostConsumerRecycledContent = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for case paper/cardboard post-consumer recycled content:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Inner case paper/cardboard renewable source
        if (column == innerCasePaperRenewableSourceColumn)
        {
          String innerCasePaperRenewableSourceVal = getCellContents(cell, column + 1);
          if (innerCasePaperRenewableSourceVal.trim().equalsIgnoreCase("Yes"))
            innerCasePaperRenewableSource = "'T'";
          if (innerCasePaperRenewableSourceVal.trim().equalsIgnoreCase("No"))
            innerCasePaperRenewableSource = "'F'";
        }
        
        // Inner case paper/cardboard on pack recycling label displayed
        if (column == innerCasePaperOnPackRecyclingLabelDisplayedColumn)
        {
          String innerCasePaperOnPackRecyclingLabelDisplayedVal = getCellContents(cell, column + 1);
          if (innerCasePaperOnPackRecyclingLabelDisplayedVal.trim().equalsIgnoreCase("Yes"))
            innerCasePaperOnPackRecyclingLabelDisplayed = "'T'";
          if (innerCasePaperOnPackRecyclingLabelDisplayedVal.trim().equalsIgnoreCase("No"))
            innerCasePaperOnPackRecyclingLabelDisplayed = "'F'";
        }
        
        // Inner case paper/cardboard green dot symbol
        if (column == innerCasePaperGreenDotSymbolColumn)
        {
          String innerCasePaperGreenDotSymbolVal = getCellContents(cell, column + 1);
          if (innerCasePaperGreenDotSymbolVal.trim().equalsIgnoreCase("Yes"))
            innerCasePaperGreenDotSymbol = "'T'";
          if (innerCasePaperGreenDotSymbolVal.trim().equalsIgnoreCase("No"))
            innerCasePaperGreenDotSymbol = "'F'";
        }
        
        // Inner case plastic type of plastic
        if (column == innerCasePlasticTypeOfPlasticColumn)
        {
          innerCasePlasticTypeOfPlastic = getCellContents(cell, column + 1);
          if (innerCasePlasticTypeOfPlastic.trim().equals(""))
            innerCasePlasticTypeOfPlastic = null;
        }
        
        // Inner case plastic pre-consumer recycled content
        if (column == innerCasePlasticPreConsumerRecycledContentColumn)
        {
          try
          {
            innerCasePlasticPreConsumerRecycledContent = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for case plastic pre-consumer recycled content:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Inner case plastic post-consumer recycled content
        if (column == innerCasePlasticPostConsumerRecycledContentColumn)
        {
          try
          {
            innerCasePlasticPostConsumerRecycledContent = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for case plastic post-consumer recycled content:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Inner case plastic renewable source
        if (column == innerCasePlasticRenewableSourceColumn)
        {
          String innerCasePlasticRenewableSourceVal = getCellContents(cell, column + 1);
          if (innerCasePlasticRenewableSourceVal.trim().equalsIgnoreCase("Yes"))
            innerCasePlasticRenewableSource = "'T'";
          if (innerCasePlasticRenewableSourceVal.trim().equalsIgnoreCase("No"))
            innerCasePlasticRenewableSource = "'F'";
        }
        
        // Inner case plastic on pack recycling label displayed
        if (column == innerCasePlasticOnPackRecyclingLabelDisplayedColumn)
        {
          String innerCasePlasticOnPackRecyclingLabelDisplayedVal = getCellContents(cell, column + 1);
          if (innerCasePlasticOnPackRecyclingLabelDisplayedVal.trim().equalsIgnoreCase("Yes"))
            innerCasePlasticOnPackRecyclingLabelDisplayed = "'T'";
          if (innerCasePlasticOnPackRecyclingLabelDisplayedVal.trim().equalsIgnoreCase("No"))
            innerCasePlasticOnPackRecyclingLabelDisplayed = "'F'";
        }
        
        // Inner case plastic green dot symbol
        if (column == innerCasePlasticGreenDotSymbolColumn)
        {
          String innerCasePlasticGreenDotSymbolVal = getCellContents(cell, column + 1);
          if (innerCasePlasticGreenDotSymbolVal.trim().equalsIgnoreCase("Yes"))
            innerCasePlasticGreenDotSymbol = "'T'";
          if (innerCasePlasticGreenDotSymbolVal.trim().equalsIgnoreCase("No"))
            innerCasePlasticGreenDotSymbol = "'F'";
        }
        
        // Inner case wood pre-consumer recycled content
        if (column == innerCaseWoodPreConsumerRecycledContentColumn)
        {
          try
          {
            innerCaseWoodPreConsumerRecycledContent = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for case wood pre-consumer recycled content:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Inner case wood post-consumer recycled content
        if (column == innerCaseWoodPostConsumerRecycledContentColumn)
        {
          try
          {
            innerCaseWoodPostConsumerRecycledContent = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for case wood post-consumer recycled content:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Inner case wood renewable source
        if (column == innerCaseWoodRenewableSourceColumn)
        {
          String innerCaseWoodRenewableSourceVal = getCellContents(cell, column + 1);
          if (innerCaseWoodRenewableSourceVal.trim().equalsIgnoreCase("Yes"))
            innerCaseWoodRenewableSource = "'T'";
          if (innerCaseWoodRenewableSourceVal.trim().equalsIgnoreCase("No"))
            innerCaseWoodRenewableSource = "'F'";
        }
        
        // Inner case wood on pack recycling label displayed
        if (column == innerCaseWoodOnPackRecyclingLabelDisplayedColumn)
        {
          String innerCaseWoodOnPackRecyclingLabelDisplayedVal = getCellContents(cell, column + 1);
          if (innerCaseWoodOnPackRecyclingLabelDisplayedVal.trim().equalsIgnoreCase("Yes"))
            innerCaseWoodOnPackRecyclingLabelDisplayed = "'T'";
          if (innerCaseWoodOnPackRecyclingLabelDisplayedVal.trim().equalsIgnoreCase("No"))
            innerCaseWoodOnPackRecyclingLabelDisplayed = "'F'";
        }
        
        // Inner case wood green dot symbol
        if (column == innerCaseWoodGreenDotSymbolColumn)
        {
          String innerCaseWoodGreenDotSymbolVal = getCellContents(cell, column + 1);
          if (innerCaseWoodGreenDotSymbolVal.trim().equalsIgnoreCase("Yes"))
            innerCaseWoodGreenDotSymbol = "'T'";
          if (innerCaseWoodGreenDotSymbolVal.trim().equalsIgnoreCase("No"))
            innerCaseWoodGreenDotSymbol = "'F'";
        }
        
        // Outer case paper/cardboard pre-consumer recycled content
        if (column == outerCasePaperPreConsumerRecycledContentColumn)
        {
          try
          {
            outerCasePaperPreConsumerRecycledContent = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for outer case paper/cardboard pre-consumer recycled content:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Outer case paper/cardboard post-consumer recycled content
        if (column == outerCasePaperPostConsumerRecycledContentColumn)
        {
          try
          {
            outerCasePaperPostConsumerRecycledContent = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for outer case paper/cardboard post-consumer recycled content:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Outer case paper/cardboard renewable source
        if (column == outerCasePaperRenewableSourceColumn)
        {
          String outerCasePaperRenewableSourceVal = getCellContents(cell, column + 1);
          if (outerCasePaperRenewableSourceVal.trim().equalsIgnoreCase("Yes"))
            outerCasePaperRenewableSource = "'T'";
          if (outerCasePaperRenewableSourceVal.trim().equalsIgnoreCase("No"))
            outerCasePaperRenewableSource = "'F'";
        }
        
        // Outer case paper/cardboard on pack recycling label displayed
        if (column == outerCasePaperOnPackRecyclingLabelDisplayedColumn)
        {
          String outerCasePaperOnPackRecyclingLabelDisplayedVal = getCellContents(cell, column + 1);
          if (outerCasePaperOnPackRecyclingLabelDisplayedVal.trim().equalsIgnoreCase("Yes"))
            outerCasePaperOnPackRecyclingLabelDisplayed = "'T'";
          if (outerCasePaperOnPackRecyclingLabelDisplayedVal.trim().equalsIgnoreCase("No"))
            outerCasePaperOnPackRecyclingLabelDisplayed = "'F'";
        }
        
        // Outer case paper/cardboard green dot symbol
        if (column == outerCasePaperGreenDotSymbolColumn)
        {
          String outerCasePaperGreenDotSymbolVal = getCellContents(cell, column + 1);
          if (outerCasePaperGreenDotSymbolVal.trim().equalsIgnoreCase("Yes"))
            outerCasePaperGreenDotSymbol = "'T'";
          if (outerCasePaperGreenDotSymbolVal.trim().equalsIgnoreCase("No"))
            outerCasePaperGreenDotSymbol = "'F'";
        }
        
        // Outer case plastic type of plastic
        if (column == outerCasePlasticTypeOfPlasticColumn)
        {
          outerCasePlasticTypeOfPlastic = getCellContents(cell, column + 1);
          if (outerCasePlasticTypeOfPlastic.trim().equals(""))
            outerCasePlasticTypeOfPlastic = null;
        }
        
        // Outer case plastic pre-consumer recycled content
        if (column == outerCasePlasticPreConsumerRecycledContentColumn)
        {
          try
          {
            outerCasePlasticPreConsumerRecycledContent = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for outer case plastic pre-consumer recycled content:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Outer case plastic post-consumer recycled content
        if (column == outerCasePlasticPostConsumerRecycledContentColumn)
        {
          try
          {
            outerCasePlasticPostConsumerRecycledContent = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for outer case plastic post-consumer recycled content:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Outer case plastic renewable source
        if (column == outerCasePlasticRenewableSourceColumn)
        {
          String outerCasePlasticRenewableSourceVal = getCellContents(cell, column + 1);
          if (outerCasePlasticRenewableSourceVal.trim().equalsIgnoreCase("Yes"))
            outerCasePlasticRenewableSource = "'T'";
          if (outerCasePlasticRenewableSourceVal.trim().equalsIgnoreCase("No"))
            outerCasePlasticRenewableSource = "'F'";
        }
        
        // Outer case plastic on pack recycling label displayed
        if (column == outerCasePlasticOnPackRecyclingLabelDisplayedColumn)
        {
          String outerCasePlasticOnPackRecyclingLabelDisplayedVal = getCellContents(cell, column + 1);
          if (outerCasePlasticOnPackRecyclingLabelDisplayedVal.trim().equalsIgnoreCase("Yes"))
            outerCasePlasticOnPackRecyclingLabelDisplayed = "'T'";
          if (outerCasePlasticOnPackRecyclingLabelDisplayedVal.trim().equalsIgnoreCase("No"))
            outerCasePlasticOnPackRecyclingLabelDisplayed = "'F'";
        }
        
        // Outer case plastic green dot symbol
        if (column == outerCasePlasticGreenDotSymbolColumn)
        {
          String outerCasePlasticGreenDotSymbolVal = getCellContents(cell, column + 1);
          if (outerCasePlasticGreenDotSymbolVal.trim().equalsIgnoreCase("Yes"))
            outerCasePlasticGreenDotSymbol = "'T'";
          if (outerCasePlasticGreenDotSymbolVal.trim().equalsIgnoreCase("No"))
            outerCasePlasticGreenDotSymbol = "'F'";
        }       
        
        // Pallet wood pre-consumer recycled content
        if (column == palletWoodPreConsumerRecycledContentColumn)
        {
          try
          {
            palletWoodPreConsumerRecycledContent = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for pallet wood pre-consumer recycled content:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Pallet wood post-consumer recycled content
        if (column == palletWoodPostConsumerRecycledContentColumn)
        {
          try
          {
            palletWoodPostConsumerRecycledContent = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for pallet wood post-consumer recycled content:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Pallet wood renewable source
        if (column == palletWoodRenewableSourceColumn)
        {
          String palletWoodRenewableSourceVal = getCellContents(cell, column + 1);
          if (palletWoodRenewableSourceVal.trim().equalsIgnoreCase("Yes"))
            palletWoodRenewableSource = "'T'";
          if (palletWoodRenewableSourceVal.trim().equalsIgnoreCase("No"))
            palletWoodRenewableSource = "'F'";
        }
        
        // Pallet wood on pack recycling label displayed
        if (column == palletWoodOnPackRecyclingLabelDisplayedColumn)
        {
          String palletWoodOnPackRecyclingLabelDisplayedVal = getCellContents(cell, column + 1);
          if (palletWoodOnPackRecyclingLabelDisplayedVal.trim().equalsIgnoreCase("Yes"))
            palletWoodOnPackRecyclingLabelDisplayed = "'T'";
          if (palletWoodOnPackRecyclingLabelDisplayedVal.trim().equalsIgnoreCase("No"))
            palletWoodOnPackRecyclingLabelDisplayed = "'F'";
        }
        
        // Pallet wood green dot symbol
        if (column == palletWoodGreenDotSymbolColumn)
        {
          String palletWoodGreenDotSymbolVal = getCellContents(cell, column + 1);
          if (palletWoodGreenDotSymbolVal.trim().equalsIgnoreCase("Yes"))
            palletWoodGreenDotSymbol = "'T'";
          if (palletWoodGreenDotSymbolVal.trim().equalsIgnoreCase("No"))
            palletWoodGreenDotSymbol = "'F'";
        }
        
        // Pallet plastic type of plastic
        if (column == palletPlasticTypeOfPlasticColumn)
        {
          palletPlasticTypeOfPlastic = getCellContents(cell, column + 1);
          if (palletPlasticTypeOfPlastic.trim().equals(""))
            palletPlasticTypeOfPlastic = null;
        }
        
        // Pallet plastic pre-consumer recycled content
        if (column == palletPlasticPreConsumerRecycledContentColumn)
        {
          try
          {
            palletPlasticPreConsumerRecycledContent = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for pallet plastic pre-consumer recycled content:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Pallet plastic post-consumer recycled content
        if (column == palletPlasticPostConsumerRecycledContentColumn)
        {
          try
          {
            palletPlasticPostConsumerRecycledContent = Float.parseFloat(getCellContents(cell, column + 1));
          }
          catch (Exception ex)
          {
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for pallet plastic post-consumer recycled content:"
                  + getCellContents(cell, column + 1));
              loadProduct = false;
            }
          }
        }
        
        // Pallet plastic renewable source
        if (column == palletPlasticRenewableSourceColumn)
        {
          String palletPlasticRenewableSourceVal = getCellContents(cell, column + 1);
          if (palletPlasticRenewableSourceVal.trim().equalsIgnoreCase("Yes"))
            palletPlasticRenewableSource = "'T'";
          if (palletPlasticRenewableSourceVal.trim().equalsIgnoreCase("No"))
            palletPlasticRenewableSource = "'F'";
        }
        
        // Pallet plastic on pack recycling label displayed
        if (column == palletPlasticOnPackRecyclingLabelDisplayedColumn)
        {
          String palletPlasticOnPackRecyclingLabelDisplayedVal = getCellContents(cell, column + 1);
          if (palletPlasticOnPackRecyclingLabelDisplayedVal.trim().equalsIgnoreCase("Yes"))
            palletPlasticOnPackRecyclingLabelDisplayed = "'T'";
          if (palletPlasticOnPackRecyclingLabelDisplayedVal.trim().equalsIgnoreCase("No"))
            palletPlasticOnPackRecyclingLabelDisplayed = "'F'";
        }
        
        // Pallet plastic green dot symbol
        if (column == palletPlasticGreenDotSymbolColumn)
        {
          String palletPlasticGreenDotSymbolVal = getCellContents(cell, column + 1);
          if (palletPlasticGreenDotSymbolVal.trim().equalsIgnoreCase("Yes"))
            palletPlasticGreenDotSymbol = "'T'";
          if (palletPlasticGreenDotSymbolVal.trim().equalsIgnoreCase("No"))
            palletPlasticGreenDotSymbol = "'F'";
        }  
        
      }

      // Product code is the only required column. Its absence is logged, and the remaining checks
      // still run so other errors on the row are reported too.
      if (productCode == null)
      {
        addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
            + ": No product code found");
        loadProduct = false;
      }
      
      // Check if supplier exists
      int supplierID = getSupplierID (supplierName);
      
      // Check if brand exists
      int brandID = getBrandID (brand);
      
      // Check if category exists
      int productCategoryID = getProductCategoryID (productCategory);
      
      // Check if pallet type exists
      int palletTypeID = getPalletTypeID (palletType);
      
      // A blank supplier is allowed and passes 0 on. Only a name that is given but not matched
      // fails the row.
      if (supplierName != null && !supplierName.equals("") && supplierID == 0)
      {
        addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
            + ": No matching supplier found for: " + supplierName);
        loadProduct = false;
      }
      
      if (brand != null && !brand.equals("") && brandID == 0)
      {
        addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
            + ": No matching brand found for: " + brand);
        loadProduct = false;
      }
      
      if (productCategory != null && !productCategory.equals("") && productCategoryID == 0)
      {
        addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
            + ": No matching product category found for: " + productCategory);
        loadProduct = false;
      }
      
      if (palletType != null && !palletType.equals("") && palletTypeID == 0)
      {
        addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
            + ": No matching pallet type found for: " + palletType);
        loadProduct = false;
      }      
      
      // A null or blank value skips the length check. 250 characters is the longest value
      // accepted; 251 fails the row.
      if (storageTemperature != null && !storageTemperature.equals("") && storageTemperature.length() > 250)
      {
        addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
            + ": Invalid value for storage temperature (too many characters):: " + storageTemperature);
        loadProduct = false;
      }

      // Every check has run by this point, so the log already lists all problems found on this row
      // before it is skipped.
      if (loadProduct == false)
        return;

      try
      {
        // Passes the spreadsheet line number, which is one-based like the log messages. Both the
        // brand ID and the brand text are passed, and so are the category ID and category text.
        // The long argument list must keep the exact parameter order of loadProductData, since
        // many neighbouring values share the same type and a swap would still compile.
        loadProductData (productDetails.getRowNum() + 1, productCode, description, sazeracDescription, supplierID,
          lotNumberLocation, lotNumberSequence, brandID, brand, productCategoryID, productCategory, variety,
          variant, volumeOfLiquid, alcoholByVolume, palletTypeID, bottlesPerInnerPack, innerPacksPerCase,
          bottlesPerCase, casesPerLayer, layersPerPalletInbound, casesPerPalletInbound, layersPerPalletOutbound,
          casesPerPalletOutbound, commodityCode, caseBarcode, innerPackBarcode, bottleBarcode,
          countryOfOrigin, shelfLifeDaysFromProduction, shelfLifeDaysOnceOpened, storageTemperature, bottleWeight,
          bottleDepth, bottleWidth, bottleHeight, innerPackWeight, innerPackDepth, innerPackWidth,
          innerPackHeight, caseWeight, caseDepth, caseWidth, caseHeight, palletWeight, palletDepth,
          palletWidth, palletHeight, glassWeightBottle, cardboardWeightBottle, metalWeightBottle,
          corkWeightBottle, plasticWeightBottle, woodWeightBottle, steelWeightBottle, waxWeightBottle,
          ceramicWeightBottle, rubberWeightBottle, cardboardWeightInnerPack, plasticWeightInnerPack,
          woodWeightInnerPack, steelWeightInnerPack, aluminiumWeightInnerPack, cardboardWeightCase,
          plasticWeightCase, woodWeightCase, cardboardLabelWeightCase, woodWeightOther,
          plasticWeightOther, productIngredients, coeliac, lactoseIntolerant, nutAllergy, sesameAllergy,
          vegan, vegetarian, biodynamicallyCertified, fairtradeCertified, halal, halalCertified, kosher,
          kosherCertified, organic, organicallyCertified, gmoCertified, presenceOfGMO, presenceOfIrradiation,
          containsCelery, contaminationRiskCelery, containsGluten, contaminationRiskGluten,
          containsCrustacean, contaminationRiskCrustacean, containsEgg, contaminationRiskEgg,
          containsFish, contaminationRiskFish, containsLupin, contaminationRiskLupin, containsMilk,
          contaminationRiskMilk, containsMollusc, contaminationRiskMollusc, containsMustard,
          contaminationRiskMustard, containsPeanut, contaminationRiskPeanut, containsSesameSeed,
          contaminationRiskSesameSeed, containsSoyabeans, contaminationRiskSoyabeans, containsSulphite,
          contaminationRiskSulphite, containsTreeNut, contaminationRiskTreeNut, containsGlutamates,
          containsAdditives, containsArtificialFlavours, containsAspartame, containsBenzoates,
          containsCacao, containsCaffeine, containsGMFoodstuffs, containsEggBasedFiningAgent,
          containsGlycyrrhizinicAcid, containsGMAdditives, containsHydrogenatedVegetableOils,
          containsECCompliantEgg, containsIrradiatedFoodstuffs, containsMaize, containsMilkBasedFiningAgent,
          containsMRM, containsPalmOil, containsPreservatives, containsSulphiteAmmoniaCaramel,
          containsTitaniumDioxide, containsWheatRyeBarleyOats, processedUsingEggBasedFiningAgents,
          processedUsingMilkBasedFiningAgents, processedUsingFishBasedFiningAgents,
          processedUsingPorkBasedFiningAgents, processedUsingCrustaceanBasedFiningAgents, lastReviewedDate,
          energyKCal, energyKJ, totalFat, saturatedFat, carbohydrates, totalSugars, sodium, protein,
          fibre, salt, bottleGlassPreConsumerRecycledContent, bottleGlassPostConsumerRecycledContent,
          bottleGlassRenewableSource, bottleGlassOnPackRecyclingLabelDisplayed, bottleGlassGreenDotSymbol,
          bottlePaperPreConsumerRecycledContent, bottlePaperPostConsumerRecycledContent,
          bottlePaperRenewableSource, bottlePaperOnPackRecyclingLabelDisplayed, bottlePaperGreenDotSymbol,
          bottleAluminiumPreConsumerRecycledContent, bottleAluminiumPostConsumerRecycledContent,
          bottleAluminiumRenewableSource, bottleAluminiumOnPackRecyclingLabelDisplayed,
          bottleAluminiumGreenDotSymbol, bottleCorkPreConsumerRecycledContent,
          bottleCorkPostConsumerRecycledContent, bottleCorkRenewableSource,
          bottleCorkOnPackRecyclingLabelDisplayed, bottleCorkGreenDotSymbol,
          bottlePlasticTypeOfPlastic, bottlePlasticPreConsumerRecycledContent,
          bottlePlasticPostConsumerRecycledContent, bottlePlasticRenewableSource,
          bottlePlasticOnPackRecyclingLabelDisplayed, bottlePlasticGreenDotSymbol,
          bottleWoodPreConsumerRecycledContent, bottleWoodPostConsumerRecycledContent,
          bottleWoodRenewableSource, bottleWoodOnPackRecyclingLabelDisplayed,
          bottleWoodGreenDotSymbol, bottleSteelPreConsumerRecycledContent,
          bottleSteelPostConsumerRecycledContent, bottleSteelRenewableSource,
          bottleSteelOnPackRecyclingLabelDisplayed, bottleSteelGreenDotSymbol,
          bottleWaxPreConsumerRecycledContent, bottleWaxPostConsumerRecycledContent,
          bottleWaxRenewableSource, bottleWaxOnPackRecyclingLabelDisplayed, bottleWaxGreenDotSymbol,
          innerCasePaperPreConsumerRecycledContent, innerCasePaperPostConsumerRecycledContent,
          innerCasePaperRenewableSource, innerCasePaperOnPackRecyclingLabelDisplayed,
          innerCasePaperGreenDotSymbol, innerCasePlasticTypeOfPlastic,
          innerCasePlasticPreConsumerRecycledContent, innerCasePlasticPostConsumerRecycledContent,
          innerCasePlasticRenewableSource, innerCasePlasticOnPackRecyclingLabelDisplayed,
          innerCasePlasticGreenDotSymbol, innerCaseWoodPreConsumerRecycledContent,
          innerCaseWoodPostConsumerRecycledContent, innerCaseWoodRenewableSource,
          innerCaseWoodOnPackRecyclingLabelDisplayed, innerCaseWoodGreenDotSymbol,
          outerCasePaperPreConsumerRecycledContent, outerCasePaperPostConsumerRecycledContent,
          outerCasePaperRenewableSource, outerCasePaperOnPackRecyclingLabelDisplayed,
          outerCasePaperGreenDotSymbol, outerCasePlasticTypeOfPlastic,
          outerCasePlasticPreConsumerRecycledContent, outerCasePlasticPostConsumerRecycledContent,
          outerCasePlasticRenewableSource, outerCasePlasticOnPackRecyclingLabelDisplayed,
          outerCasePlasticGreenDotSymbol, palletWoodPreConsumerRecycledContent,
          palletWoodPostConsumerRecycledContent, palletWoodRenewableSource,
          palletWoodOnPackRecyclingLabelDisplayed, palletWoodGreenDotSymbol,
          palletPlasticTypeOfPlastic, palletPlasticPreConsumerRecycledContent,
          palletPlasticPostConsumerRecycledContent, palletPlasticRenewableSource,
          palletPlasticOnPackRecyclingLabelDisplayed, palletPlasticGreenDotSymbol);
        
        // The count goes up only when loadProductData returns normally, so skipped rows and failed
        // loads are not counted.
        productsImported++;
      }
      catch (Exception ex)
      {
        // A failure while loading is logged with the row number and the exception message only.
        // The row is not retried, and the import moves on.
        addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
            + ": " + ex.getMessage());
      }

    }

    /**
     * Turns any cell into display text and never returns null. A blank cell, an error cell or an
     * unknown cell type gives "". The column argument is not used in the code shown.
     */
    private String getCellContents(Cell cell, int column)
    {
      String cellContents = "";
      // A date field and an amount field are created for each call, so formatting state is never
      // shared between cells.
      LightDateField date = new LightDateField();
      // Dates are shown using the application-wide Params settings. The text given to the date
      // parser later must match this same format.
      date.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
          Params.dateDBFormat);
      LightAmountField amount = new LightAmountField();
      AmountFieldFormat format = new AmountFieldFormat();

      // A formula is checked first, and its evaluated result decides the format. A formula cell's
      // own type is FORMULA, so the plain STRING and NUMERIC branches below do not also fire for
      // it.
      if (cell.getCellType() == Cell.CELL_TYPE_FORMULA)
      {
        // Evaluation can fail on references the evaluator cannot resolve, and any such exception
        // reaches the caller.
        CellValue cellValue = evaluator.evaluate(cell);

        // Numbers
        if (cellValue.getCellType() == Cell.CELL_TYPE_NUMERIC)
        {
          amount.setAmount(cellValue.getNumberValue());
          // The pattern # drops decimals from formula results. A formula giving 12.6 becomes text
          // with no fractional part, unlike a plain numeric cell, which keeps two decimals.
          format.setFormatPattern("#");
          amount.setAmountFormat(format);
          cellContents = amount.getText();
        }

        // Text
        if (cellValue.getCellType() == Cell.CELL_TYPE_STRING)
          cellContents = cell.getRichStringCellValue().getString();
      }

      // Text
      if (cell.getCellType() == Cell.CELL_TYPE_STRING)
        cellContents = cell.getRichStringCellValue().getString();

      // Dates and numbers
      if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC)
      {
        // A cell counts as a date only if it is both date-formatted and inside the Excel date
        // range. Otherwise the raw serial number falls through to the numeric branch.
        if (DateUtil.isCellDateFormatted(cell)
            && DateUtil.isValidExcelDate(cell.getNumericCellValue()))
        {
          // The Excel serial number is converted to a Java date and then shown using the Params
          // date format set above.
          date.setDate(DateUtil.getJavaDate(cell.getNumericCellValue()));
          cellContents = date.getText();
        }
        else
        {
          amount.setAmount(cell.getNumericCellValue());
          // Keeps up to two decimals. For example, 3.14159 becomes about 3.14, and a whole number
          // such as 12 shows with no decimal part, which is what lets parseInt accept it.
          format.setFormatPattern("#.##");
          amount.setAmountFormat(format);
          cellContents = amount.getText();
        }
      }

      return cellContents;
    }
  }
}
