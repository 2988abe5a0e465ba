package com.welrira.hsl;

import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.TextArea;
import com.welrira.utils.EscapeDialog;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

/**
 * Dialog for importing full product details from a worksheet, one product per row, with progress
 * and a running log. The constructor builds the dialog straight away, so creating an instance is
 * enough to have its controls ready.
 */
public class ImportFullProductDetails {
	
	/**
	 * Format selectors kept as distinct int values so that code choosing a layout compares against
	 * named constants rather than bare numbers. They are private, so only this class can use them.
	 */
	private static final int format_SHORT	= 1;
	private static final int format_LONG	= 2;
	
	/**
	 * Zero-based column positions for each field in the import sheet, running without gaps from 0
	 * to 229. Any column added, removed or moved in the sheet layout shifts every index after it,
	 * so the numbers below must be renumbered together. They are held as short, which gives each
	 * index a maximum of 32767, well above the 229 used here.
	 */
	private short productCodeColumn = 0;
	private short productDescriptionColumn  = 1;
	private short sazeracDescriptionColumn  = 2;
	private short supplierNameColumn  = 3;
	private short lotNumberLocationColumn  = 4;
	private short lotNumberSequenceColumn  = 5;
	private short brandColumn  = 6;
	private short productCategoryColumn  = 7;
	private short varietyColumn  = 8;
	private short variantColumn  = 9;
	private short volumeOfLiquidColumn  = 10;
	private short alcoholByVolumeColumn  = 11;
	private short palletTypeColumn  = 12;
	private short bottlesPerInnerPackColumn  = 13;
	private short innerPacksPerCaseColumn  = 14;
	private short bottlesPerCaseColumn  = 15;
	private short casesPerLayerColumn  = 16;
	private short layersPerPalletInboundColumn  = 17;
	private short casesPerPalletInboundColumn  = 18;
	private short layersPerPalletOutboundColumn  = 19;
	private short casesPerPalletOutboundColumn  = 20;
	private short commodityCodeColumn  = 21;
	private short caseBarcodeColumn  = 22;
	private short innerPackBarcodeColumn  = 23;
	private short bottleBarcodeColumn  = 24;
	private short countryOfOriginColumn  = 25;
	private short shelfLifeDaysFromProductionColumn  = 26;
	private short shelfLifeDaysOnceOpenedColumn  = 27;
	private short storageTemperatureColumn  = 28;
	private short bottleWeightColumn  = 29;
	private short bottleDepthColumn  = 30;
	private short bottleWidthColumn  = 31;
	private short bottleHeightColumn  = 32;
	private short innerPackWeightColumn  = 33;
	private short innerPackDepthColumn  = 34;
	private short innerPackWidthColumn  = 35;
	private short innerPackHeightColumn  = 36;
	private short caseWeightColumn  = 37;
	private short caseDepthColumn  = 38;
	private short caseWidthColumn  = 39;
	private short caseHeightColumn  = 40;
	private short palletWeightColumn  = 41;
	private short palletDepthColumn  = 42;
	private short palletWidthColumn  = 43;
	private short palletHeightColumn  = 44;
	private short glassWeightBottleColumn  = 45;
	private short cardboardWeightBottleColumn  = 46;
	private short metalWeightBottleColumn  = 47;
	private short corkWeightBottleColumn  = 48;
	private short plasticWeightBottleColumn  = 49;
	private short woodWeightBottleColumn  = 50;
	private short steelWeightBottleColumn  = 51;
	private short waxWeightBottleColumn  = 52;
	private short ceramicWeightBottleColumn  = 53;
	private short rubberWeightBottleColumn  = 54;
	private short cardboardWeightInnerPackColumn  = 55;
	private short plasticWeightInnerPackColumn  = 56;
	private short woodWeightInnerPackColumn  = 57;
	private short steelWeightInnerPackColumn  = 58;
	private short aluminiumWeightInnerPackColumn  = 59;
	private short cardboardWeightCaseColumn  = 60;
	private short plasticWeightCaseColumn  = 61;
	private short woodWeightCaseColumn  = 62;
	private short cardboardLabelWeightCaseColumn  = 63;
	private short woodWeightOtherColumn  = 64;
	private short plasticWeightOtherColumn  = 65;
	/**
	 * Columns 67 to 138 hold dietary, certification, allergen and additive flags. Each allergen
	 * has a "contains" column immediately followed by its matching "contaminationRisk" column, so
	 * the two stay next to each other whenever the layout changes.
	 */
	private short productIngredientsColumn  = 66;
	private short  coeliacColumn = 67;
	private short  lactoseIntolerantColumn = 68;
	private short  nutAllergyColumn = 69;
	private short  sesameAllergyColumn = 70;
	private short  veganColumn = 71;
	private short  vegetarianColumn = 72;
	private short  biodynamicallyCertifiedColumn = 73;
	private short  fairtradeCertifiedColumn = 74;
	private short  halalColumn = 75;
	private short  halalCertifiedColumn = 76;
	private short  kosherColumn = 77;
	private short  kosherCertifiedColumn = 78;
	private short  organicColumn = 79;
	private short  organicallyCertifiedColumn = 80;
	private short  gmoCertifiedColumn = 81;
	private short  presenceOfGMOColumn = 82;
	private short  presenceOfIrradiationColumn = 83;
	private short  containsCeleryColumn = 84;
	private short  contaminationRiskCeleryColumn = 85;
	private short  containsGlutenColumn = 86;
	private short  contaminationRiskGlutenColumn = 87;
	private short  containsCrustaceanColumn = 88;
	private short  contaminationRiskCrustaceanColumn = 89;
	private short  containsEggColumn = 90;
	private short  contaminationRiskEggColumn = 91;
	private short  containsFishColumn = 92;
	private short  contaminationRiskFishColumn = 93;
	private short  containsLupinColumn = 94;
	private short  contaminationRiskLupinColumn = 95;
	private short  containsMilkColumn = 96;
	private short  contaminationRiskMilkColumn = 97;
	private short  containsMolluscColumn = 98;
	private short  contaminationRiskMolluscColumn = 99;
	private short  containsMustardColumn = 100;
	private short  contaminationRiskMustardColumn = 101;
	private short  containsPeanutColumn = 102;
	private short  contaminationRiskPeanutColumn = 103;
	private short  containsSesameSeedColumn = 104;
	private short  contaminationRiskSesameSeedColumn = 105;
	private short  containsSoyabeansColumn = 106;
	private short  contaminationRiskSoyabeansColumn = 107;
	private short  containsSulphiteColumn = 108;
	private short  contaminationRiskSulphiteColumn = 109;
	private short  containsTreeNutColumn = 110;
	private short  contaminationRiskTreeNutColumn = 111;
	private short  containsGlutamatesColumn = 112;
	private short  containsAdditivesColumn = 113;
	private short  containsArtificialFlavoursColumn = 114;
	private short  containsAspartameColumn = 115;
	private short  containsBenzoatesColumn = 116;
	private short  containsCacaoColumn = 117;
	private short  containsCaffeineColumn = 118;
	private short  containsGMFoodstuffsColumn = 119;
	private short  containsEggBasedFiningAgentColumn = 120;
	private short  containsGlycyrrhizinicAcidColumn = 121;
	private short  containsGMAdditivesColumn = 122;
	private short  containsHydrogenatedVegetableOilsColumn = 123;
	private short  containsECCompliantEggColumn = 124;
	private short  containsIrradiatedFoodstuffsColumn = 125;
	private short  containsMaizeColumn = 126;
	private short  containsMilkBasedFiningAgentColumn = 127;
	private short  containsMRMColumn = 128;
	private short  containsPalmOilColumn = 129;
	private short  containsPreservativesColumn = 130;
	private short  containsSulphiteAmmoniaCaramelColumn = 131;
	private short  containsTitaniumDioxideColumn = 132;
	private short  containsWheatRyeBarleyOatsColumn = 133;
	private short  processedUsingEggBasedFiningAgentsColumn = 134;
	private short  processedUsingMilkBasedFiningAgentsColumn = 135;
	private short  processedUsingFishBasedFiningAgentsColumn = 136;
	private short  processedUsingPorkBasedFiningAgentsColumn = 137;
	private short  processedUsingCrustaceanBasedFiningAgentsColumn = 138;
	/**
	 * From here the columns cover review date, units and nutrition values (140 to 150), then the
	 * packaging recycling data from 151 onward.
	 */
	private short  lastReviewedDateColumn = 139;
	private short  ukUnitsColumn = 140;
	private short  energyKCalColumn = 141;
	private short  energyKJColumn = 142;
	private short  totalFatColumn = 143;
	private short  saturatedFatColumn = 144;
	private short  carbohydratesColumn = 145;
	private short  totalSugarsColumn = 146;
	private short  sodiumColumn = 147;
	private short  proteinColumn = 148;
	private short  fibreColumn = 149;
	private short  saltColumn = 150;
	/**
	 * Recycling columns repeat in groups of five for each material: pre-consumer, post-consumer,
	 * renewable source, on-pack label and green dot. Plastic groups start with one extra
	 * type-of-plastic column, so they are six wide. For example, bottle plastic begins at 171 with
	 * its type and ends at 176 with its green dot.
	 */
	private short  bottleGlassPreConsumerRecycledContentColumn = 151;
	private short  bottleGlassPostConsumerRecycledContentColumn = 152;
	private short  bottleGlassRenewableSourceColumn = 153;
	private short  bottleGlassOnPackRecyclingLabelDisplayedColumn = 154;
	private short  bottleGlassGreenDotSymbolColumn = 155;
	private short  bottlePaperPreConsumerRecycledContentColumn = 156;
	private short  bottlePaperPostConsumerRecycledContentColumn = 157;
	private short  bottlePaperRenewableSourceColumn = 158;
	private short  bottlePaperOnPackRecyclingLabelDisplayedColumn = 159;
	private short  bottlePaperGreenDotSymbolColumn = 160;
	private short  bottleAluminiumPreConsumerRecycledContentColumn = 161;
	private short  bottleAluminiumPostConsumerRecycledContentColumn = 162;
	private short  bottleAluminiumRenewableSourceColumn = 163;
	private short  bottleAluminiumOnPackRecyclingLabelDisplayedColumn = 164;
	private short  bottleAluminiumGreenDotSymbolColumn = 165;
	private short  bottleCorkPreConsumerRecycledContentColumn = 166;
	private short  bottleCorkPostConsumerRecycledContentColumn = 167;
	private short  bottleCorkRenewableSourceColumn = 168;
	private short  bottleCorkOnPackRecyclingLabelDisplayedColumn = 169;
	private short  bottleCorkGreenDotSymbolColumn = 170;
	private short  bottlePlasticTypeOfPlasticColumn = 171;
	private short  bottlePlasticPreConsumerRecycledContentColumn = 172;
	private short  bottlePlasticPostConsumerRecycledContentColumn = 173;
	private short  bottlePlasticRenewableSourceColumn = 174;
	private short  bottlePlasticOnPackRecyclingLabelDisplayedColumn = 175;
	private short  bottlePlasticGreenDotSymbolColumn = 176;
	private short  bottleWoodPreConsumerRecycledContentColumn = 177;
	private short  bottleWoodPostConsumerRecycledContentColumn = 178;
	private short  bottleWoodRenewableSourceColumn = 179;
	private short  bottleWoodOnPackRecyclingLabelDisplayedColumn = 180;
	private short  bottleWoodGreenDotSymbolColumn = 181;
	private short  bottleSteelPreConsumerRecycledContentColumn = 182;
	private short  bottleSteelPostConsumerRecycledContentColumn = 183;
	private short  bottleSteelRenewableSourceColumn = 184;
	private short  bottleSteelOnPackRecyclingLabelDisplayedColumn = 185;
	private short  bottleSteelGreenDotSymbolColumn = 186;
	private short  bottleWaxPreConsumerRecycledContentColumn = 187;
	private short  bottleWaxPostConsumerRecycledContentColumn = 188;
	private short  bottleWaxRenewableSourceColumn = 189;
	private short  bottleWaxOnPackRecyclingLabelDisplayedColumn = 190;
	private short  bottleWaxGreenDotSymbolColumn = 191;
	private short  innerCasePaperPreConsumerRecycledContentColumn = 192;
	private short  innerCasePaperPostConsumerRecycledContentColumn = 193;
	private short  innerCasePaperRenewableSourceColumn = 194;
	private short  innerCasePaperOnPackRecyclingLabelDisplayedColumn = 195;
	private short  innerCasePaperGreenDotSymbolColumn = 196;
	private short  innerCasePlasticTypeOfPlasticColumn = 197;
	private short  innerCasePlasticPreConsumerRecycledContentColumn = 198;
	private short  innerCasePlasticPostConsumerRecycledContentColumn = 199;
	private short  innerCasePlasticRenewableSourceColumn = 200;
	private short  innerCasePlasticOnPackRecyclingLabelDisplayedColumn = 201;
	private short  innerCasePlasticGreenDotSymbolColumn = 202;
	private short  innerCaseWoodPreConsumerRecycledContentColumn = 203;
	private short  innerCaseWoodPostConsumerRecycledContentColumn = 204;
	private short  innerCaseWoodRenewableSourceColumn = 205;
	private short  innerCaseWoodOnPackRecyclingLabelDisplayedColumn = 206;
	private short  innerCaseWoodGreenDotSymbolColumn = 207;
	private short  outerCasePaperPreConsumerRecycledContentColumn = 208;
	private short  outerCasePaperPostConsumerRecycledContentColumn = 209;
	private short  outerCasePaperRenewableSourceColumn = 210;
	private short  outerCasePaperOnPackRecyclingLabelDisplayedColumn = 211;
	private short  outerCasePaperGreenDotSymbolColumn = 212;
	private short  outerCasePlasticTypeOfPlasticColumn = 213;
	private short  outerCasePlasticPreConsumerRecycledContentColumn = 214;
	private short  outerCasePlasticPostConsumerRecycledContentColumn = 215;
	private short  outerCasePlasticRenewableSourceColumn = 216;
	private short  outerCasePlasticOnPackRecyclingLabelDisplayedColumn = 217;
	private short  outerCasePlasticGreenDotSymbolColumn = 218;
	private short  palletWoodPreConsumerRecycledContentColumn = 219;
	private short  palletWoodPostConsumerRecycledContentColumn = 220;
	private short  palletWoodRenewableSourceColumn = 221;
	private short  palletWoodOnPackRecyclingLabelDisplayedColumn = 222;
	private short  palletWoodGreenDotSymbolColumn = 223;
	private short  palletPlasticTypeOfPlasticColumn = 224;
	private short  palletPlasticPreConsumerRecycledContentColumn = 225;
	private short  palletPlasticPostConsumerRecycledContentColumn = 226;
	private short  palletPlasticRenewableSourceColumn = 227;
	private short  palletPlasticOnPackRecyclingLabelDisplayedColumn = 228;
	private short  palletPlasticGreenDotSymbolColumn = 229;



	/**
	 * File chooser controls. The button next to the field picks the file and the other opens it
	 * for viewing. The chosen file decides which entries the worksheet combo can show.
	 */
	private JTextField filename = new JTextField(30);
	private JButton getFilename = new JButton(Images.moreIcon);
	private JButton viewFile = new JButton(Images.openIcon);
	private JComboBox<String> applicableWorksheet = new JComboBox<String>();
	/**
	 * Row range to import. The five-column width only sets the size of the field on screen and
	 * places no limit on the row number.
	 */
	private LightNumberField firstRow = new LightNumberField(5);
	private LightNumberField lastRow = new LightNumberField(5);
	
	/**
	 * Log of per-record outcomes shown in the dialog, sized 10 rows by 65 columns.
	 */
	private TextArea importLog = new TextArea(10, 65);

	/**
	 * Progress counters. numberOfRecords is the total to process, recordCount is how many rows
	 * have been visited, and productsImported is how many rows produced a product. All three start
	 * at zero and are set up for a single run.
	 */
	private int numberOfRecords = 0;
	private int recordCount = 0;
	private int productsImported = 0;
	
	/**
	 * commitCount counts records since the last commit and is compared with commitRate. With a
	 * rate of 100, a run of 250 records commits after records 100 and 200, so 50 records still
	 * have to be committed at the end of the run.
	 */
	private int commitCount = 0;
	private int commitRate = 100;				// Commit every X records
	
	/**
	 * Created in createDialog, which the constructor calls, so this field is assigned once
	 * construction has finished.
	 */
	private EscapeDialog dialog;

	/**
	 * Progress widgets are not initialised here. They hold null until the dialog is built, so code
	 * that touches them must run after createDialog.
	 */
	private JProgressBar progressBar;
	private JLabel progressLabel;
	/**
	 * Start begins the import and Cancel stops it or closes the dialog.
	 */
	private JButton start = new JButton("Start");
	private JButton cancel = new JButton("Cancel");

	/**
	 * Background worker for the import. It is null when no import has been started, which lets
	 * callers tell whether a run exists before starting another one or cancelling.
	 */
	private ImportDataThread importDataThread = null;

	/**
	 * Builds the whole dialog during construction. All field initialisers have already run by the
	 * time createDialog is called, so it can rely on the buttons, fields and counters declared
	 * above.
	 */
	public ImportFullProductDetails() {
		super();
		
		createDialog();
	}
	
	
	

	
}
