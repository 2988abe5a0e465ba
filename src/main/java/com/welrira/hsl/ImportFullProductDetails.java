/*
 * Shows a modal dialog for choosing a spreadsheet file, sheet and row range, then imports one
 * product per row into product, nutrition and recyclability tables on a worker thread. Start runs
 * checkMand and starts ImportDataThread, whose init opens the workbook and fixes the row range and
 * whose importData hands each Row to importProductDetails. That method reads cells by the
 * zero-based column indices in the fields, validates them, resolves names to IDs and calls
 * loadProductData to write them. Bad rows are logged and skipped, while a database error rolls
 * back uncommitted rows and ends the run.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.TextArea;
import com.welrira.utils.EscapeDialog;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import com.welrira.utils.ExcelFileFilter;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.text.NumberFormat;
import javax.swing.Box;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.jdesktop.jdic.desktop.Desktop;
import com.welrira.textfields.AmountFieldFormat;
import com.welrira.textfields.LightAmountField;
import com.welrira.textfields.LightDateField;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.DateUtil;
import com.welrira.utils.StringManager;
import java.sql.ResultSet;
import java.sql.PreparedStatement;

/**
 * Constructing an instance is the whole entry point: the constructor builds the dialog and shows
 * it, and because the dialog is modal the constructor only returns once the dialog has been
 * closed. All import state lives in instance fields and in the inner ImportDataThread, which reads
 * the dialog's fields directly rather than receiving copies of them.
 */
public class ImportFullProductDetails {
	
	/**
	 * Values for the format argument of getProductDescription; only the value 2 makes it append
	 * the variant, and loadProductData passes the literal 2 when it asks for a generated
	 * description.
	 */
	private static final int format_SHORT	= 1;
	private static final int format_LONG	= 2;
	
	/**
	 * Each column field holds a zero-based POI cell index, and importProductDetails compares every
	 * cell's index against all of them, so index 0 is sheet column A, 1 is column B and so on up
	 * to 229. Changing a value moves which sheet column feeds that item; giving two fields the
	 * same index would make both read the same cell. A cell whose index matches no field is
	 * stepped over without being read.
	 */
	private short productCodeColumn = 0;
	/**
	 * Description text; when the cell is missing or blank, loadProductData builds a description
	 * from brand, category, variety, variant, strength and pack size through
	 * getProductDescription.
	 */
	private short productDescriptionColumn  = 1;
	/**
	 * Index 2 feeds a second free-text description that is escaped, quoted and stored as read;
	 * unlike index 1 it gets no generated fallback, so a blank cell stores NULL.
	 */
	private short sazeracDescriptionColumn  = 2;
	/**
	 * The supplier name is looked up by exact match in getSupplierID; a non-blank name with no
	 * match rejects the row, while a blank one stores a supplier ID of 0.
	 */
	private short supplierNameColumn  = 3;
	private short lotNumberLocationColumn  = 4;
	private short lotNumberSequenceColumn  = 5;
	/**
	 * Brand is resolved by getBrandID after trimming and is also passed by name to
	 * getProductDescription, so one cell drives both the stored BrandID and any generated
	 * description.
	 */
	private short brandColumn  = 6;
	private short productCategoryColumn  = 7;
	private short varietyColumn  = 8;
	private short variantColumn  = 9;
	/**
	 * Volume of liquid is divided by 100 as it is read and multiplied by 100 again when stored,
	 * while getProductDescription works on the divided value: a sheet value of 70 becomes 0.7 and
	 * is described as 70cl, and 150 becomes 1.5 and is described as 1.5Ltr.
	 */
	private short volumeOfLiquidColumn  = 10;
	/**
	 * Strength is parsed as a float and stored rounded to two places by Params.round; whole values
	 * such as 40 appear in generated descriptions as 40%, others such as 12.5 as 12.5%.
	 */
	private short alcoholByVolumeColumn  = 11;
	/**
	 * Pallet type name, resolved to an ID by getPalletTypeID after the cell loop; an unmatched
	 * non-blank name rejects the row.
	 */
	private short palletTypeColumn  = 12;
	/**
	 * Indices 13 to 20 are pack and pallet counts parsed with Integer.parseInt, so a value that
	 * reaches the parser as 12.5, or with spaces around it, is logged and rejects the row rather
	 * than being rounded.
	 */
	private short bottlesPerInnerPackColumn  = 13;
	private short innerPacksPerCaseColumn  = 14;
	private short bottlesPerCaseColumn  = 15;
	private short casesPerLayerColumn  = 16;
	private short layersPerPalletInboundColumn  = 17;
	private short casesPerPalletInboundColumn  = 18;
	private short layersPerPalletOutboundColumn  = 19;
	private short casesPerPalletOutboundColumn  = 20;
	/**
	 * Indices 21 to 24 are codes kept as text. When a cell holds a number rather than text, the
	 * value that arrives is the number text built by getCellContents, not the characters shown in
	 * the sheet.
	 */
	private short commodityCodeColumn  = 21;
	private short caseBarcodeColumn  = 22;
	private short innerPackBarcodeColumn  = 23;
	private short bottleBarcodeColumn  = 24;
	/**
	 * Country of origin is stored as quoted text with no lookup, so any value is accepted.
	 */
	private short countryOfOriginColumn  = 25;
	/**
	 * Shelf-life day counts at 26 and 27 use Integer.parseInt like the pack counts, and a blank
	 * cell leaves them at 0.
	 */
	private short shelfLifeDaysFromProductionColumn  = 26;
	private short shelfLifeDaysOnceOpenedColumn  = 27;
	/**
	 * Storage temperature is free text; importProductDetails rejects the row when the text is
	 * longer than 250 characters.
	 */
	private short storageTemperatureColumn  = 28;
	/**
	 * Indices 29 to 44 are weight, depth, width and height figures for bottle, inner pack, case
	 * and pallet, parsed as floats; loadProductData writes each weight as a bare number and the
	 * three dimensions of each level as quoted text.
	 */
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
	/**
	 * Indices 45 to 65 are per-material packaging weights parsed as floats; a blank cell leaves 0,
	 * which reaches the product row as 0.0.
	 */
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
	private short productIngredientsColumn  = 66;
	/**
	 * Indices 67 to 138 are Yes/No flags: a trimmed, case-insensitive Yes becomes the SQL literal
	 * 'T', No becomes 'F', and any other text leaves the value null, which reaches the nutrition
	 * table as NULL.
	 */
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
	/**
	 * Last reviewed date is handed to LightDateField.setDate as text; a non-blank value that
	 * setDate rejects with an exception rejects the row.
	 */
	private short  kosherColumn = 77;
	private short  kosherCertifiedColumn = 78;
	/**
	 * Indices 141 to 150 are nutrition figures parsed as floats and written to the nutrition row;
	 * a blank cell writes 0.0 rather than NULL.
	 */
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
	/**
	 * From 151 the columns come in groups per packaging level and material: pre-consumer and
	 * post-consumer recycled content as floats, then renewable source, on-pack label and green dot
	 * as Yes/No flags. Plastic groups start with an extra type-of-plastic text column, so they are
	 * six wide instead of five. Each group becomes one saveProductRecyclability call.
	 */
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
	/**
	 * Type of plastic is kept as text and passed to saveProductRecyclability only for the plastic
	 * groups; every other group passes null in its place.
	 */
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
	/**
	 * Inner case groups cover paper, plastic and wood only, so indices 192 to 207 hold sixteen
	 * columns: five, six and five.
	 */
	private short  containsPreservativesColumn = 130;
	private short  containsSulphiteAmmoniaCaramelColumn = 131;
	private short  containsTitaniumDioxideColumn = 132;
	private short  containsWheatRyeBarleyOatsColumn = 133;
	private short  processedUsingEggBasedFiningAgentsColumn = 134;
	private short  processedUsingMilkBasedFiningAgentsColumn = 135;
	private short  processedUsingFishBasedFiningAgentsColumn = 136;
	private short  processedUsingPorkBasedFiningAgentsColumn = 137;
	private short  processedUsingCrustaceanBasedFiningAgentsColumn = 138;
	private short  lastReviewedDateColumn = 139;
	private short  ukUnitsColumn = 140;
	private short  energyKCalColumn = 141;
	private short  energyKJColumn = 142;
	private short  totalFatColumn = 143;
	private short  saturatedFatColumn = 144;
	private short  carbohydratesColumn = 145;
	/**
	 * Outer case groups are paper then plastic, indices 208 to 218, five plus six columns.
	 */
	private short  totalSugarsColumn = 146;
	private short  sodiumColumn = 147;
	private short  proteinColumn = 148;
	private short  fibreColumn = 149;
	private short  saltColumn = 150;
	private short  bottleGlassPreConsumerRecycledContentColumn = 151;
	private short  bottleGlassPostConsumerRecycledContentColumn = 152;
	private short  bottleGlassRenewableSourceColumn = 153;
	private short  bottleGlassOnPackRecyclingLabelDisplayedColumn = 154;
	private short  bottleGlassGreenDotSymbolColumn = 155;
	private short  bottlePaperPreConsumerRecycledContentColumn = 156;
	/**
	 * Pallet groups are wood (219 to 223) then plastic (224 to 229); 229 is the highest index any
	 * column field uses.
	 */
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
	 * The path typed or chosen here is read again, trimmed, each time the workbook is opened, by
	 * getWorksheets, checkMand and init.
	 */
	private JTextField filename = new JTextField(30);
	private JButton getFilename = new JButton(Images.moreIcon);
	private JButton viewFile = new JButton(Images.openIcon);
	/**
	 * Worksheet choices; getWorksheets always puts a blank entry at index 0, and init treats index
	 * 0, or no selection at index -1, as a request for the workbook's first sheet.
	 */
	private JComboBox<String> applicableWorksheet = new JComboBox<String>();
	/**
	 * One-based sheet row numbers as the user sees them. A first row of 0 means the sheet's first
	 * physical row and a last row of 0 means its last row; init turns both into a zero-based,
	 * end-exclusive range.
	 */
	private LightNumberField firstRow = new LightNumberField(5);
	private LightNumberField lastRow = new LightNumberField(5);
	
	/**
	 * Import log shown under the controls; addLogEntry appends one line for each rejected value,
	 * missing lookup or failure.
	 */
	private TextArea importLog = new TextArea(10, 65);

	/**
	 * Set by init to the number of rows in the chosen range; setProgress divides by it.
	 */
	private int numberOfRecords = 0;
	/**
	 * Rows finished so far, including rows skipped as empty or rejected; it drives the progress
	 * bar and the line number shown when a row fails with an exception.
	 */
	private int recordCount = 0;
	/**
	 * Products actually written by loadProductData; only this count appears in the completion
	 * message.
	 */
	private int productsImported = 0;
	
	/**
	 * Rows processed since the last commit; importData sets it back to 0 each time it reaches
	 * commitRate.
	 */
	private int commitCount = 0;
	/**
	 * With 100, the 100th, 200th and 300th processed rows each trigger a commit and any remainder
	 * is committed after the loop, so a later failure can only discard work done since the last
	 * multiple of 100.
	 */
	private int commitRate = 100;				// Commit every X records
	
	/**
	 * Modal dialog owned by Params.frame; built once in createDialog and used for the whole
	 * session.
	 */
	private EscapeDialog dialog;

	/**
	 * Percent-complete bar and the count label beneath it, both refreshed by setProgress after
	 * every row.
	 */
	private JProgressBar progressBar;
	private JLabel progressLabel;
	/**
	 * Start and Cancel are switched in step: pressing Start disables Start and enables Cancel, and
	 * validation or setup failures switch them back.
	 */
	private JButton start = new JButton("Start");
	private JButton cancel = new JButton("Cancel");

	/**
	 * Current worker; null until the first Start, which is why the window listeners test it before
	 * cancelling. Each Start replaces it with a new thread.
	 */
	private ImportDataThread importDataThread = null;

	public ImportFullProductDetails() {
		super();
		
		// createDialog ends by making the modal dialog visible, so this call does not return until
		// the user closes the dialog.
		createDialog();
	}
  
  /**
   * The dialog used to execute the import
   * 
   */
  private void createDialog() {
    // Passing true makes the dialog modal with Params.frame as owner, which blocks input to the
    // main frame while an import is set up or running.
    dialog = new EscapeDialog (Params.frame,
                               "Import Product Details",
                               true);
    
    // Both closing and closed stop a running import, so it ends whether the window is dismissed
    // through its close box or disposed in code. cancel only sets a flag, so the row in progress
    // is finished and the rows already done are still committed.
    dialog.addWindowListener(new WindowAdapter() {
      public void windowOpened (WindowEvent e) {
      }  
      
      public void windowClosing(WindowEvent e) {
        // The worker is null until Start has been pressed once, so closing the dialog before that
        // must not call cancel.
        if (importDataThread != null) {
          importDataThread.cancel();
        }
      }

      public void windowClosed(WindowEvent e) {
        if (importDataThread != null) {
          importDataThread.cancel();
        }
      }
    });

    // Leaving the filename field reloads the worksheet list, so a typed path gets its sheet names
    // without going through the chooser.
    filename.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent fe) {
        getWorksheets();
      }      
    });
 
    getFilename.setPreferredSize(new Dimension(25, 22));
    getFilename.setToolTipText("Select a file to import");
    getFilename.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        chooseFilename();
      }
    });
    
    viewFile.setPreferredSize(new Dimension(25, 22));
    viewFile.setToolTipText("Open the file");
    viewFile.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // An empty field is ignored; other text is trimmed and opened with the application the
        // desktop associates with the file, and any failure, such as a missing file, is shown as
        // an error message.
        if (!filename.getText().equals("")) {
          try {
            File dataFile = new File(filename.getText().trim());
            Desktop.open(dataFile);
          }
          catch (Exception ex) {
            JOptionPane.showMessageDialog(Params.frame,
                                          ex.getMessage(),
                                          "Error",
                                          JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });
    
    // Not editable, so the user can only pick one of the names read from the workbook or the blank
    // first entry.
    applicableWorksheet.setEditable(false);
    applicableWorksheet.setPreferredSize(new Dimension(150, 22));
    applicableWorksheet.setBackground(Color.white);
    applicableWorksheet.setFont(applicableWorksheet.getFont().deriveFont(Font.PLAIN));

    // The default first data row is 4, so with the default settings sheet rows 1 to 3 are not
    // imported.
    firstRow.setNumber(4);
    
    // The range is 0 to 100 so setProgress can pass a whole percentage straight in; the painted
    // string shows the same number with a percent sign.
    progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
    progressBar.setPreferredSize(new Dimension(650,25));
    progressBar.setStringPainted(true);
    progressLabel = new JLabel(" ");
    progressLabel.setFont(progressLabel.getFont().deriveFont(Font.PLAIN));
    progressLabel.setForeground(Color.black);

    // The log is read-only for the user and only grows through addLogEntry; word wrapping keeps
    // long cell values visible without horizontal scrolling.
    importLog.setEditable(false);
    importLog.setBackground(Params.noEditColour);
    importLog.setLineWrap(true); 
    importLog.setWrapStyleWord(true); 

    // Start disables itself and enables Cancel before calling startExport. Validation errors are
    // handled inside startExport, which restores the buttons and returns; the catch below covers
    // anything else thrown while setting up and restores the same button state.
    start.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          start.setEnabled(false);
          cancel.setEnabled(true);
          startExport();
        }
        catch (Exception ex) {
          start.setEnabled(true);
          cancel.setEnabled(false);
          JOptionPane.showMessageDialog(dialog,
                                        ex.getMessage(),
                                        "Error",
                                        JOptionPane.ERROR_MESSAGE);
        }
      }
    });

    cancel.setMnemonic('S');
    // Cancel starts disabled because there is no worker to stop until Start has run.
    cancel.setEnabled(false);

    // Cancel only asks the worker to stop: the flag is checked after each row, so the current row
    // finishes, the rows done are saved by the final commit, and no completion message appears.
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        importDataThread.cancel();
      }
    });
    
    // The next panels lay out the file row (field, browse and view buttons), the worksheet row and
    // the first and last row fields, each as a left-aligned FlowLayout with no gaps.
    JPanel filenamePanel = new JPanel();
    filenamePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    filenamePanel.add(filename);
    filenamePanel.add(new JLabel("  "));
    filenamePanel.add(getFilename);
    filenamePanel.add(new JLabel("  "));
    filenamePanel.add(viewFile);

    JPanel applicableWorksheetPanel = new JPanel();
    applicableWorksheetPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    applicableWorksheetPanel.add(applicableWorksheet);

    JPanel dataRowPanel = new JPanel();
    dataRowPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    dataRowPanel.add(firstRow);
    dataRowPanel.add(new JLabel("      Last data row: "));
    dataRowPanel.add(lastRow);

    // Labels and fields sit in two three-row GridLayouts placed side by side, one row per setting:
    // filename, worksheet and data rows.
    JPanel labelsPanel = new JPanel();
    labelsPanel.setLayout(new GridLayout(3,0,0,8));
    labelsPanel.add(new JLabel("Filename: "));
    labelsPanel.add(new JLabel("Worksheet: "));
    labelsPanel.add(new JLabel("First data row: "));
    
    JPanel fieldsPanel = new JPanel();
    fieldsPanel.setLayout(new GridLayout(3,0,0,2));
    fieldsPanel.add(filenamePanel);
    fieldsPanel.add(applicableWorksheetPanel);
    fieldsPanel.add(dataRowPanel);
    
    JPanel filterPanel = new JPanel();
    filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    filterPanel.add(labelsPanel);
    filterPanel.add(fieldsPanel);
    
    filterPanel.setBorder(new EmptyBorder(5, 5, 0, 0));

    JPanel progressPanel = new JPanel();
    progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,5));
    progressPanel.add(progressBar);
    
    JPanel labelPanel = new JPanel();
    labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
    labelPanel.add(progressLabel);
    
    // The log shows its vertical scroll bar at all times rather than only once it fills.
    JScrollPane logPane = new JScrollPane(importLog);
    logPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    
    // A vertical box stacks the settings, the progress bar and the count label, with 10-pixel
    // struts between them.
    Box detailBox = Box.createVerticalBox();
    Box filterBox = Box.createHorizontalBox();
    Box progressBox = Box.createHorizontalBox();
    Box labelBox = Box.createHorizontalBox();

    filterBox.add(filterPanel);
    progressBox.add(progressPanel);
    labelBox.add(labelPanel);
    
    detailBox.add(filterBox);
    detailBox.add(Box.createVerticalStrut(10));
    detailBox.add(progressBox);
    detailBox.add(Box.createVerticalStrut(10));
    detailBox.add(labelBox);

    detailBox.setBorder(new EmptyBorder(5, 5, 0, 5));
    
    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new GridLayout(2,0,0,5));
    controlPanel.add(start);
    controlPanel.add(cancel);
    
    // The 100-pixel top border pushes Start and Cancel down the right-hand side, below the level
    // of the settings.
    controlPanel.setBorder(new EmptyBorder(100, 0, 30, 5));
    
    JPanel detailPanel = new JPanel();
    detailPanel.setLayout(new BorderLayout());
    detailPanel.add(detailBox, BorderLayout.CENTER);
    detailPanel.add(controlPanel, BorderLayout.EAST);

    JPanel logPanel = new JPanel();
    logPanel.setLayout(new BorderLayout(0,0));
    logPanel.add(logPane, BorderLayout.CENTER);
    logPanel.setBorder(new TitledBorder("Import Log"));
    
    // Settings go NORTH and the log CENTER, so when the dialog is resized the log takes the extra
    // space.
    dialog.getContentPane().add(detailPanel, BorderLayout.NORTH);
    dialog.getContentPane().add(logPanel, BorderLayout.CENTER);
    
    // pack sizes the dialog from its components' preferred sizes before its centred position is
    // worked out.
    dialog.pack();

		// Centres the dialog on the screen. The height is halved only if the packed dialog is
		// taller than the screen and the width is capped at the screen width; these adjusted
		// numbers feed only the location, since no setSize follows. For a 1920x1080 screen and an
		// 800x600 dialog the location is (560, 240).
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();

    if (dialogSize.height > screenSize.height) {
      dialogSize.height = screenSize.height / 2;
    }

    if (dialogSize.width > screenSize.width) {
      dialogSize.width = screenSize.width;
    }

    dialog.setLocation((screenSize.width - dialogSize.width) / 2,(screenSize.height - dialogSize.height) / 2);

    // Showing a modal dialog blocks here until it is closed, so all further work runs from
    // listeners and the worker thread.
    dialog.setVisible(true);
  }
  
  /**
   * Choose the name of the input file
   * 
   */
  private void chooseFilename() {

    // The chooser accepts a single file, filtered by ExcelFileFilter, and opens in the program's
    // working directory taken from user.dir.
    JFileChooser fc = new JFileChooser();

    fc.setDialogTitle("Choose An Excel File");
    fc.setApproveButtonMnemonic('O');
    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
    fc.setMultiSelectionEnabled(false);
    fc.setFileFilter(new ExcelFileFilter());

    fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
    
    // On approval the full path goes into the field and the sheet list is reloaded at once,
    // because setting the text from code does not move focus and so would not trigger the
    // focus-lost reload.
    if (fc.showDialog(dialog,"Ok") == JFileChooser.APPROVE_OPTION) {
      filename.setText(fc.getSelectedFile().getPath());
      getWorksheets();
    }

  }

  // --------------------------------------------------------------------------

  private void getWorksheets() {
    // Rebuilds the list from scratch: removing the old items first stops names from a previously
    // chosen file from lingering, and the blank entry added first is what init reads as a request
    // for the first sheet.
    applicableWorksheet.removeAllItems();
    applicableWorksheet.addItem("");
    Workbook workBook = null;
    String sheetName;
    try {
      File dataFile = new File(filename.getText().trim());
      // WorkbookFactory.create detects the workbook format from the stream, so both the older
      // binary and the newer XML workbook formats can be listed.
      workBook = WorkbookFactory.create(new FileInputStream(dataFile));
      // Sheet names are added in workbook order, so each combo index is the sheet index plus 1
      // because of the blank entry; init still looks the chosen sheet up by name, not by index.
      for (int sheetIndex = 0; sheetIndex < workBook.getNumberOfSheets(); sheetIndex++) {
        sheetName = workBook.getSheetName(sheetIndex);
        applicableWorksheet.addItem(sheetName);
      }
    }
    catch (Exception ex) {
      // an unreadable file simply leaves the worksheet list empty
    }
  }
  
  // --------------------------------------------------------------------------

  private void checkMand() throws Exception {
    
    // Checks run in order: empty field, then path exists and is a regular file, then readable.
    // Each failure puts focus back in the filename field and throws with a message that
    // startExport shows. The empty test uses the raw text, so a field of spaces passes it and
    // fails the existence test instead.
    if (filename.getText().equals("")) {
      filename.requestFocus();
      throw new Exception("Please enter a filename");
    }
    
    File dataFile = new File(filename.getText().trim());
    if (!(dataFile.exists() && dataFile.isFile())) {
      filename.requestFocus();
      throw new Exception("Please enter a valid filename");
    }
   
	  // A file that exists but cannot be read, for example because of permissions, is rejected
	  // here before any worker is started.
	  if (!dataFile.canRead()) {
	    filename.requestFocus();
	    throw new Exception("The file cannot be read");
	  }
   
  }

  // --------------------------------------------------------------------------
  
  /**
   * Check the input and kick off the background thread to import the Excel file
   * 
   */
  private void startExport()  throws Exception {
    // Validation problems are shown here and the buttons reset, so they never reach the Start
    // listener's catch; only when checkMand passes is a worker created and started, leaving the
    // dialog responsive during the import.
    try {
      checkMand();
    }

    catch (Exception ex) {
      JOptionPane.showMessageDialog(dialog,
                                    ex.getMessage(),
                                    "HSL - Import Product Details",
                                    JOptionPane.ERROR_MESSAGE);
      
      start.setEnabled(true);
      cancel.setEnabled(false);
      
      return;
    }

    // A fresh thread is created for every run because a Thread object can be started only once.
    importDataThread = new ImportDataThread();
    importDataThread.start();
  }

  // --------------------------------------------------------------------------
  
  /**
   * Set the progress bar to the percentage complete.
   * 
   */
  private void setProgress() {

    // Percentage is recordCount / numberOfRecords * 100, rounded: 3 of 7 rows gives 42.857, shown
    // as 43%. It is only called from inside importData's loop, which runs only when the range
    // holds at least one row, so numberOfRecords is never 0 here.
    Double progressPct = new Double(Math.round((double)recordCount/numberOfRecords*100));
    int progress = progressPct.intValue();
    
    progressBar.setValue(progress);
    progressBar.setString(progress + "%");
    
    // NumberFormat uses the default locale, so counts are grouped as that locale prescribes, for
    // example 12,345 in an English locale.
    NumberFormat numberFormat = NumberFormat.getInstance();
    progressLabel.setText("    " + numberFormat.format(recordCount) + " records exported [out of " + numberFormat.format(numberOfRecords) + "]");
  }

  // --------------------------------------------------------------------------
  
  /**
   * Display a popup message to inform the user the import is complete
   * 
   */
  private void exportComplete() {
    // Reports productsImported, which counts only rows written by loadProductData; rows skipped
    // for bad values appear in the log but not in this number.
    JOptionPane.showMessageDialog(dialog,
                                  productsImported + " products added or updated",
                                  "Import Completed",
                                  JOptionPane.INFORMATION_MESSAGE);
  }

  // --------------------------------------------------------------------------

  /**
   * Add a message to the import log
   * 
   */
  private void addLogEntry(String text) {
    // Each entry is one line; the worker calls this for every rejected value and for each row
    // whose write fails.
    importLog.append(text + "\n");
  }

  // --------------------------------------------------------------------------

  /**
   * Display a popup message
   * 
   */
  public void threadException(String exceptionMessage, String exceptionTitle) {
    
    // The message box is built on the event dispatch thread through invokeLater, so the worker can
    // call this and carry on; it is owned by Params.frame rather than by the import dialog.
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        JOptionPane.showMessageDialog(Params.frame,
                                      exceptionMessage,
                                      exceptionTitle,
                                      JOptionPane.ERROR_MESSAGE);

      }
    });
  }

  // --------------------------------------------------------------------------

  class ImportDataThread extends Thread {

    /**
     * Workbook, sheet and formula evaluator are set by init and then read by importData and
     * getCellContents, all on this thread.
     */
    private Workbook      workBook = null;
    private Sheet         workSheet = null;
    private FormulaEvaluator evaluator = null;
    /**
     * Cleared by cancel from the event thread; importData checks it once per row, after the row
     * has been handled.
     */
    private boolean       keepRunning = true;
    /**
     * Zero-based index of the first row to import, inclusive.
     */
    private int           firstRowNumber;
    /**
     * Zero-based index one past the last row to import; importData loops while row is below it.
     */
    private int           lastRowNumber;

    /**
     * init must run before importData, since it opens the sheet and sets the row range that
     * importData walks. Any exception escaping either step disables Cancel and is shown in an
     * error popup.
     */
    public void run() {
      try {
        init();
        importData();
      }
      catch (Exception e) {
        cancel.setEnabled(false);
        threadException(e.getMessage(),"Error");
      }
    }
    
    // ------------------------------------------------------------------------
    /**
     * Stop the import
     * 
     */
    public void cancel() {
      // Only sets a flag; the worker reads it between rows, so a stop never lands in the middle of
      // a row.
      keepRunning = false;
    }

    // ------------------------------------------------------------------------
    
    /**
     * Open the selected Excel file and work out the range of rows to import
     * 
     */
    private void init() throws Exception {
      
      // Opens the file named in the dialog, picks the sheet and prepares a formula evaluator. On
      // any failure the message is shown and init returns before the row range below is set,
      // leaving both bounds at 0 so importData processes no rows.
      try {
        File dataFile = new File(filename.getText().trim());
        workBook = WorkbookFactory.create(new FileInputStream(dataFile));
        
        // Index 0 is the blank entry and -1 means nothing selected; both fall through to the first
        // sheet, otherwise the sheet is looked up by the selected name. POI's getSheet gives null
        // for a name not in the workbook.
        if (applicableWorksheet.getSelectedIndex() > 0) {
          workSheet = workBook.getSheet((String)applicableWorksheet.getSelectedItem());
        }
        else {
          workSheet = workBook.getSheetAt(0);
        }
        
        // The evaluator belongs to this workbook and is used by getCellContents to compute formula
        // cells instead of reading their formula text.
        evaluator = workBook.getCreationHelper().createFormulaEvaluator();
      }
      catch (FileNotFoundException fe) {
        // Each handler here shows the message through threadException and returns; the specific
        // exception types are listed before the general one, and all four end the same way.
        threadException(fe.getMessage(),"HSL - Import Product Details");
        return;
      }
      catch (IOException ioe) {
        threadException(ioe.getMessage(),"HSL - Import Product Details");
        return;
      }
      catch (InvalidFormatException ife) {
        threadException(ife.getMessage(),"HSL - Import Product Details");
        return;
      }
      catch (Exception ex) {
        threadException(ex.getMessage(),"HSL - Import Product Details");
        return;
      }
      
      // A first row of 0 uses the sheet's first physical row; otherwise the one-based number is
      // made zero-based, so the default 4 starts at index 3.
      if (firstRow.getNumber() == 0) {
        firstRowNumber = workSheet.getFirstRowNum(); 
       }
       else {
         firstRowNumber = firstRow.getNumber()-1;
       }

       // A last row of 0 means up to and including the sheet's last row, whose zero-based index
       // plus 1 gives the exclusive bound. A typed last row of 10 is used as is: as an exclusive
       // zero-based bound it stops after index 9, which is sheet row 10, so the typed row is
       // included.
       if (lastRow.getNumber() == 0) {
         lastRowNumber = workSheet.getLastRowNum() + 1;
       }
       else {
         lastRowNumber = lastRow.getNumber();
       }

       // With first row 4 and last row 10 the bounds are 3 and 10, so seven rows are counted. If
       // the last row is below the first, the count is negative and the loop does not run.
       numberOfRecords = lastRowNumber - firstRowNumber;
    }

    // ------------------------------------------------------------------------
    /**
     * Read the product data from the worksheet, process it and update the database
     * 
     */
    private void importData() throws Exception {
      
      // Walks the rows in order, committing every commitRate rows and once at the end. A row that
      // fails with an exception rolls back all uncommitted work and ends the run without the final
      // commit; rejected rows only add log lines and the loop carries on.
      Row productDetails;
      
      for (int row = firstRowNumber; row < lastRowNumber; row++) {
        // getRow returns null for rows that have never held data; importProductDetails returns at
        // once for those, and they are still counted for progress and commits.
        productDetails = workSheet.getRow(row);

        try {

          importProductDetails(productDetails);

        }
        catch (Exception e) {
          // The rollback discards every row written since the last commit, not just the failing
          // one: with commits every 100 rows, a failure on the 150th row undoes rows 101 to 149
          // and keeps rows 1 to 100.
          try {
            Params.db.rollback();
          }
          catch (Exception e1) {
          }
          threadException("Error on line " + (recordCount + firstRowNumber + 1) + " - " + e.getMessage(),
                          "HSL - Import Product Details");
          return;
        }

        // The flag is checked only after a row has been handled, so the row in progress completes;
        // breaking here skips its commit count and progress update, but the final commit below
        // still saves it.
        if (!keepRunning) {
          break;
        }

        // commitCount counts every processed row, including empty and rejected ones, so commit
        // points follow sheet rows rather than products written.
        commitCount++;
        if (commitCount == commitRate) {
          Params.db.commit();
          commitCount = 0;
        }

        recordCount++;
        // Progress is refreshed after every row with the counters as they stand.
        setProgress();

        // Thread.sleep(0, 1) pauses for the smallest interval between rows; if this thread is
        // interrupted it throws InterruptedException, which run reports as an error.
        sleep(0,1);
        
      }

      // Commits the rows since the last periodic commit, including rows finished before a cancel.
      try {
        Params.db.commit();
      }
      catch (SQLException ex) {
        // If the final commit fails, the uncommitted rows are rolled back and the message carries
        // the SQL state and vendor error code; the completion popup is not shown.
        try {
          Params.db.rollback();
        }
        catch (Exception e) {
        }
        threadException("Could not commit\n" + ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(),
                        "HSL - Import Price List Data");
        return;
      }

      // The completion message appears only when the run was not cancelled.
      if (keepRunning) {
        exportComplete();
      }
    }

    /**
     * Handles one sheet row in three phases: read each present cell into a local by its column
     * index, check the product code and resolve supplier, brand, category and pallet type names to
     * IDs, then hand everything to loadProductData. Value problems are logged and make the method
     * return without writing; only exceptions from the lookups or from loadProductData escape, and
     * those stop the whole import.
     */
    private void importProductDetails(Row productDetails) throws Exception
    {

      // Empty sheet rows arrive as null and are skipped without a log entry.
      if (productDetails == null)
        return;

      Cell cell = null;

      // Defaults for cells that are missing or blank: text stays null, which later becomes SQL
      // NULL, and numbers stay 0, which is written as 0 or 0.0.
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
      // Date holder for the last reviewed column; left as created when that cell is missing or
      // blank.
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

      // Cleared by any invalid value but tested only after every cell has been read, so all
      // problems in a row are logged before the row is rejected.
      boolean loadProduct = true;

      // Iterates from the first to the last defined cell of the row; POI's getLastCellNum is one
      // past the last cell, hence the strict less-than. The index is a short, matching the column
      // fields it is compared with.
      for (short column = productDetails.getFirstCellNum(); column < productDetails
          .getLastCellNum(); column++)
      {
        // A cell that was never created comes back null and leaves its local at the default.
        cell = productDetails.getCell(column);

        if (cell == null)
          continue;

        // Product code
        if (column == productCodeColumn)
        {
          // The code is kept as read, surrounding spaces included; only the blank test trims, and
          // loadProductData trims before quoting. A blank code becomes null and the row is
          // rejected after the loop.
          productCode = getCellContents(cell, column + 1);
          if (productCode.trim().equals(""))
            productCode = null;
        }

        // Description
        if (column == productDescriptionColumn)
        {
          // getCellContents receives the one-based column number, 2 for index 1; blank text is
          // turned into null so loadProductData knows to generate a description.
          description = getCellContents(cell, column + 1);
          if (description.trim().equals(""))
            description = null;
        }

        if (column == sazeracDescriptionColumn)
        {
          // A blank value becomes null and is written as NULL; no fallback text is built for this
          // column.
          sazeracDescription = getCellContents(cell, column + 1);
          if (sazeracDescription.trim().equals(""))
            sazeracDescription = null;
        }

        // Supplier name
        if (column == supplierNameColumn)
        {
          // The name is kept untrimmed and getSupplierID binds it as is, so a value with stray
          // spaces around it will not match a stored name without them.
          supplierName = getCellContents(cell, column + 1);
          if (supplierName.trim().equals(""))
            supplierName = null;
        }

        // Lot number location
        if (column == lotNumberLocationColumn)
        {
          // Lot number location is plain text written to the product row; blank becomes NULL.
          lotNumberLocation = getCellContents(cell, column + 1);
          if (lotNumberLocation.trim().equals(""))
            lotNumberLocation = null;
        }

        // Lot number sequence
        if (column == lotNumberSequenceColumn)
        {
          // Lot number sequence is kept as text even when the cell is numeric, so it reaches the
          // product row as the number text getCellContents builds.
          lotNumberSequence = getCellContents(cell, column + 1);
          if (lotNumberSequence.trim().equals(""))
            lotNumberSequence = null;
        }

        // Brand
        if (column == brandColumn)
        {
          // Kept untrimmed here; getBrandID trims before comparing, and getProductDescription
          // trims when building a description.
          brand = getCellContents(cell, column + 1);
          if (brand.trim().equals(""))
            brand = null;
        }
        
        // Product category
        if (column == productCategoryColumn)
        {
          // Product category name, looked up exactly as read by getProductCategoryID and also used
          // in a generated description.
          productCategory = getCellContents(cell, column + 1);
          if (productCategory.trim().equals(""))
            productCategory = null;
        }

        // Variety
        if (column == varietyColumn)
        {
          // Variety is written as quoted text and also feeds getProductDescription, where it
          // follows the brand and category.
          variety = getCellContents(cell, column + 1);
          if (variety.trim().equals(""))
            variety = null;
        }

        // Variant
        if (column == variantColumn)
        {
          // Variant appears in a generated description only because loadProductData passes format
          // 2.
          variant = getCellContents(cell, column + 1);
          if (variant.trim().equals(""))
            variant = null;
        }
        
        // Volume of liquid
        if (column == volumeOfLiquidColumn)
        {
          try
          {
            // Float.parseFloat ignores leading and trailing whitespace and accepts forms such as
            // 1e2, so the text is parsed and then divided by 100: 75 becomes 0.75.
            volumeOfLiquid = Float.parseFloat(getCellContents(cell, column + 1));
            volumeOfLiquid = volumeOfLiquid / 100;
          }
          catch (Exception ex)
          {
            // Parsing also fails on blank text; this test keeps a blank cell silent with volume 0
            // and logs and rejects only non-blank text such as 70cl.
            if (getCellContents(cell, column + 1) != null
                && !getCellContents(cell, column + 1).trim().equals(""))
            {
              // The reported line is the row's own one-based sheet number from getRowNum,
              // independent of recordCount, and the offending text is repeated after the message.
              addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
                  + ": Invalid format for volume of liquid:"
                  + getCellContents(cell, column + 1));
              // Clearing loadProduct does not stop the cell loop, so later columns of the same row
              // are still read and their problems logged.
              loadProduct = false;
            }
          }
        }

        // Alcohol by volume
        if (column == alcoholByVolumeColumn)
        {
          try
          {
            // Strength keeps the sheet value unchanged; 40 and 40.0 both parse to 40.0.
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
          // Pallet type name, resolved to an ID after the loop; blank becomes null and then a
          // pallet type ID of 0.
          palletType = getCellContents(cell, column + 1);
          if (palletType.trim().equals(""))
            palletType = null;
        }

        // Bottles per inner pack
        if (column == bottlesPerInnerPackColumn)
        {
          try
          {
            // Integer.parseInt accepts only an optional sign and digits: 6 and +6 parse, while 6.0
            // or 6 with a trailing space are logged and reject the row.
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
            // Inner packs per case is stored as read; nothing here checks it against bottles per
            // inner pack or bottles per case.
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
            // Bottles per case also feeds the generated description, where together with the
            // volume it adds a term such as 6 x 70cl.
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
            // Cases per layer, like the other counts, stores 0 when the cell is blank.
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
            // Inbound and outbound pallet layouts are separate pairs of counts, each written to
            // its own column of the product row.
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
            // Cases per pallet inbound is not derived from cases per layer and layers per pallet;
            // each count is taken from its own column.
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
            // Outbound cases per pallet follows the same parse and reject rule as the inbound
            // count.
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
          // Commodity code stays text, so a text-formatted cell keeps any leading zeros.
          commodityCode = getCellContents(cell, column + 1);
          if (commodityCode.trim().equals(""))
            commodityCode = null;
        }

        // Case barcode
        if (column == caseBarcodeColumn)
        {
          // Case barcode is stored as quoted text in the CaseBarcode column.
          caseBarcode = getCellContents(cell, column + 1);
          if (caseBarcode.trim().equals(""))
            caseBarcode = null;
        }

        // Inner pack barcode
        if (column == innerPackBarcodeColumn)
        {
          // The inner pack barcode is written to the InnerCaseBarcode column of the product row.
          innerPackBarcode = getCellContents(cell, column + 1);
          if (innerPackBarcode.trim().equals(""))
            innerPackBarcode = null;
        }
        
        // Bottle barcode
        if (column == bottleBarcodeColumn)
        {
          // Bottle barcode is written to the BottleBarcode column.
          bottleBarcode = getCellContents(cell, column + 1);
          if (bottleBarcode.trim().equals(""))
            bottleBarcode = null;
        }

        // Country of origin
        if (column == countryOfOriginColumn)
        {
          // Country of origin text is stored without any lookup or validation.
          countryOfOrigin = getCellContents(cell, column + 1);
          if (countryOfOrigin.trim().equals(""))
            countryOfOrigin = null;
        }

        // Shelf life from production (days)
        if (column == shelfLifeDaysFromProductionColumn)
        {
          try
          {
            // Days from production; a blank cell stores 0 and a decimal value rejects the row.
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
            // Days once opened is independent of days from production; neither is checked against
            // the other.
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
          // The 250-character limit is checked after the loop, on this untrimmed text.
          storageTemperature = getCellContents(cell, column + 1);
          if (storageTemperature.trim().equals(""))
            storageTemperature = null;
        }

        // Bottle weight
        if (column == bottleWeightColumn)
        {
          try
          {
            // Bottle weight is written to the product row as a bare number, while height, width
            // and depth below are written inside quotes.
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
            // Depth, width and height parse independently; one bad dimension rejects the row but
            // the others are still checked and logged.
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
            // Inner pack weight follows the same float parsing, with a bare number in the product
            // row.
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
            // Inner pack dimensions are written as quoted text like the bottle dimensions.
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
            // Case weight is stored as a bare number; case depth, width and height as quoted text.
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
            // Pallet figures follow the bottle rule: the weight is bare and the dimensions are
            // quoted float text such as '120.0'.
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
            // Bottle material weights at 45 to 54 go to separate weight columns of the product
            // row, one per material, and are not summed into bottle weight.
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
            // Plastic weight of the bottle is a weight figure only; the bottle plastic
            // recyclability group at 171 to 176 is stored separately.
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
            // Inner pack material weights cover cardboard, plastic, wood, steel and aluminium.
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
            // Case weights include a separate cardboard label weight read at index 63.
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
          try
          {
            // The log text calls these the pallet weights, and they are stored in the
            // WoodWeightOther and PlasticWeightOther columns.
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
          productIngredients = getCellContents(cell, column + 1);
          if (productIngredients.trim().equals(""))
            productIngredients = null;
        }
        
        // Coeliac
        if (column == coeliacColumn)
        {
          // Flag conversion: the trimmed text is compared case-insensitively, so yes, YES and Yes
          // with spaces all give 'T'. The result already contains its quotes because it is
          // concatenated straight into the nutrition SQL.
          String coeliacVal = getCellContents(cell, column + 1);
          if (coeliacVal.trim().equalsIgnoreCase("Yes"))
            coeliac = "'T'";
          // Values other than Yes or No, such as Y or N/A, leave the flag null and store NULL;
          // they are neither logged nor a reason to reject the row.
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
          // Sesame allergy here and the sesame seed contains and contamination flags at 104 and
          // 105 are separate columns with separate values.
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
          // Halal and halal certified are independent flags; nothing checks one against the other.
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
          // Kosher certified is likewise stored independently of the kosher flag.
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
          // Organically certified is stored independently of the organic flag.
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
          // Allergen columns come in pairs, contains and contamination risk, each stored in its
          // own nutrition column.
          if (containsCeleryVal.trim().equalsIgnoreCase("Yes"))
            containsCelery = "'T'";
          if (containsCeleryVal.trim().equalsIgnoreCase("No"))
            containsCelery = "'F'";
        }
        
        // Contamination risk celery
        if (column == contaminationRiskCeleryColumn)
        {
          String contaminationRiskCeleryVal = getCellContents(cell, column + 1);
          // A contamination-risk flag is stored as read even when the matching contains flag is
          // Yes.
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
          // Fining-agent flags appear twice: contains (120 and 127) and processed using (134 to
          // 138); each reaches its own column.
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
          // MRM is taken as a plain Yes/No flag like the others and stored in ContainsMRM.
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
          // One flag covers wheat, rye, barley and oats together; it is separate from the gluten
          // flags at 86 and 87.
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
          try
          {
            String lastReviewedDateStr = getCellContents(cell, column + 1);
            // The text from getCellContents is passed to setDate; a date-formatted cell arrives as
            // date text built by getCellContents, and an exception from setDate is what marks the
            // value invalid.
            lastReviewedDate.setDate (lastReviewedDateStr);
          }
          catch (Exception ex)
          {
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
            // Energy in kcal and in kJ are separate columns; neither is derived from the other.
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
            // Nutrition figures accept any float text, including negative numbers; no range is
            // checked.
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
            // Salt and sodium are both read from the sheet; neither is computed from the other.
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
            // Recycled content figures are passed to saveProductRecyclability as floats with no
            // range check, so 150 or -5 are accepted as read.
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
          // Recyclability flags use the same Yes/No conversion, giving 'T', 'F' or null, and are
          // passed to saveProductRecyclability as strings with their quotes.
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
            // Bottle paper content follows the same float parsing as the glass figures.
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
          // Type of plastic stays text; a blank cell becomes null, which is also what the
          // non-plastic groups pass.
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
            // Inner case paper figures are parsed like the bottle ones and saved in their own
            // recyclability call.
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
          // Inner case plastic type, like the bottle one, is passed only to the inner case plastic
          // call.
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
          // Outer case plastic type, text or null.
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
            // Pallet wood content figures are parsed as floats like the other recycled content
            // columns.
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
          // Pallet plastic type is the last text column, passed only with the pallet plastic
          // group.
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
          // This is the last column branch; after it the loop moves to the next cell or ends.
          if (palletPlasticGreenDotSymbolVal.trim().equalsIgnoreCase("Yes"))
            palletPlasticGreenDotSymbol = "'T'";
          if (palletPlasticGreenDotSymbolVal.trim().equalsIgnoreCase("No"))
            palletPlasticGreenDotSymbol = "'F'";
        }  
        
      }

      // A row without a product code is rejected; the code is the key loadProductData uses to find
      // an existing product.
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
      
      // The four lookups above run even when the row is already rejected, so a database failure in
      // any of them ends the whole import through importData's catch. A returned ID of 0 with a
      // non-blank name means no match and rejects the row.
      if (supplierName != null && !supplierName.equals("") && supplierID == 0)
      {
        addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
            + ": No matching supplier found for: " + supplierName);
        loadProduct = false;
      }
      
      // Brand names are matched after trimming, so this only fires when no brand has the trimmed
      // name.
      if (brand != null && !brand.equals("") && brandID == 0)
      {
        addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
            + ": No matching brand found for: " + brand);
        loadProduct = false;
      }
      
      // Category names are bound untrimmed, so stray spaces in the sheet prevent a match.
      if (productCategory != null && !productCategory.equals("") && productCategoryID == 0)
      {
        addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
            + ": No matching product category found for: " + productCategory);
        loadProduct = false;
      }
      
      // Pallet type names are also bound untrimmed.
      if (palletType != null && !palletType.equals("") && palletTypeID == 0)
      {
        addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
            + ": No matching pallet type found for: " + palletType);
        loadProduct = false;
      }      
      
      // The limit counts characters of the untrimmed text: 251 characters rejects the row and 250
      // passes.
      if (storageTemperature != null && !storageTemperature.equals("") && storageTemperature.length() > 250)
      {
        addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
            + ": Invalid value for storage temperature (too many characters):: " + storageTemperature);
        loadProduct = false;
      }

      // A rejected row returns normally, so importData counts it and carries on with the next row;
      // its problems are recorded only in the log.
      if (loadProduct == false)
        return;

      try
      {
        // The first argument is the one-based sheet row, the same number the log messages use.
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
        
        // Counted only after loadProductData returns, so a product whose nutrition or
        // recyclability rows failed is not counted.
        productsImported++;
      }
      catch (Exception ex)
      {
        // A failure while loading is logged with the row number and the exception message only.
        // The row is not retried, and the error is passed on so the import stops.
        addLogEntry("Error on line " + (productDetails.getRowNum() + 1)
            + ": " + ex.getMessage());
        // Rethrowing sends the failure to importData, which rolls back uncommitted rows, shows the
        // error with its line number and stops.
        throw ex;
      }

    }

    /**
     * Turns any cell into text: formula cells are evaluated first, text cells give their string,
     * date-formatted numeric cells give a date string and other numbers give number text through
     * LightAmountField. Boolean, blank and error cells, and formula results of those kinds, give
     * the empty string, which callers treat as blank.
     */
    private String getCellContents(Cell cell, int column)
    {
      String cellContents = "";
      // A date field set up with Params.dateFormat, Params.dateDelimiter and Params.dateDBFormat,
      // used only when a numeric cell is date-formatted.
      LightDateField date = new LightDateField();
      date.setDisplayFormat(Params.dateFormat, Params.dateDelimiter,
          Params.dateDBFormat);
      // Amount field and format used for numeric cells and numeric formula results; both are
      // created fresh on every call.
      LightAmountField amount = new LightAmountField();
      AmountFieldFormat format = new AmountFieldFormat();

      // For formula cells the evaluator computes the value; the text and number tests below check
      // the cell's own type, which stays formula, so only this branch sets the result.
      if (cell.getCellType() == Cell.CELL_TYPE_FORMULA)
      {
        // evaluate runs the formula with this workbook's evaluator and returns its value without
        // changing the cell.
        CellValue cellValue = evaluator.evaluate(cell);

        // Numbers
        if (cellValue.getCellType() == Cell.CELL_TYPE_NUMERIC)
        {
          // A numeric formula result, even one formatted as a date in the sheet, takes this number
          // path and never the date path below.
          amount.setAmount(cellValue.getNumberValue());
          // Formula results keep up to two decimals, the same as a plain numeric cell.
          format.setFormatPattern("#.##");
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
        // Only a numeric cell with a date format and a value DateUtil accepts as a date becomes a
        // date; any other numeric cell is treated as a plain number.
        if (DateUtil.isCellDateFormatted(cell)
            && DateUtil.isValidExcelDate(cell.getNumericCellValue()))
        {
          // The stored serial value is converted to a java.util.Date by DateUtil and then to text
          // by the date field.
          date.setDate(DateUtil.getJavaDate(cell.getNumericCellValue()));
          cellContents = date.getText();
        }
        else
        {
          // Plain numbers go through the same amount formatting as numeric formula results, so
          // counts reach Integer.parseInt as the text the amount field produces.
          amount.setAmount(cell.getNumericCellValue());
          format.setFormatPattern("#.##");
          amount.setAmountFormat(format);
          cellContents = amount.getText();
        }
      }

      // Never returns null; unhandled cell types give the empty string the method started with.
      return cellContents;
    }

        /**
         * Writes one product: fills a blank description, quotes and escapes the text values,
         * inserts or updates the tblProduct row keyed on the product code, then inserts or updates
         * its tblProductNutrition row, then saves fifteen recyclability records. Every statement
         * runs on the shared Params.db_statement inside the transaction importData commits, and
         * any failure rolls back and throws.
         */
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
            // A blank description is replaced before quoting by one built from the raw, unquoted
            // values, with format 2 so the variant is included.
            if (description == null || description.equals("")) {
                description = getProductDescription(2, brand, productCategory, variety, variant, alcoholByVolume, bottlesPerCase, volumeOfLiquid);
            }

            // Each present text value is escaped by StringManager.SQLStringFormat and wrapped in
            // single quotes; a value left null concatenates into the SQL as the word null, which
            // the database reads as NULL.
            if (productCode != null) {
                // Only the product code is trimmed before quoting, so a code typed with stray
                // spaces still matches the stored code.
                productCode = "'" + StringManager.SQLStringFormat(productCode.trim()) + "'";
            }
            // The description, read or generated, is quoted without trimming.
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

            // Barcodes are quoted so they are stored as text in their columns.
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
            // productID stays 0 until a match is found or IDGenerator supplies a new one; every
            // child row is keyed on it.
            long productID = 0;
            // The quoted, escaped product code is the key; if the table holds several rows with
            // that code, the first one returned is updated.
            String query = " select ID from   tblProduct where  ProductCode = " + productCode;
            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                // exists decides between updating and inserting the product row.
                if (resultSet.next()) {
                    productID = resultSet.getLong(1);
                    exists = true;
                }
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // At this point, if we have not found the existing product in the system, we can save a new one, otherwise we update the existing one
            String saveStatement = "";
            // The update rewrites every imported column, so blank cells in the sheet overwrite
            // stored values with NULL or 0. It also sets Inactive to 'F' and
            // IncludeOnRollingStockRpt to 'T', so importing reactivates a product that had been
            // made inactive.
            if (exists) {
                // Floats are concatenated as Java's float text, so 0 becomes 0.0 and 30.5 stays
                // 30.5; height, width and depth values are wrapped in quotes, giving for example
                // BottleHeight = '30.5'. VolumeOfLiquid multiplies back by 100, restoring the
                // sheet value.
                saveStatement = " update tblProduct set    ProductCode = " + productCode + ",\t Description = " + description + ",\t SazeracDescription = " + sazeracDescription + ",\t SupplierID = " + supplierID + ",\t BrandID = " + brandID + ",\t ProductCategoryID = " + productCategoryID + ",\t Variety = " + variety + ",\t Variant = " + variant + ",\t Inactive = 'F',\t IncludeOnRollingStockRpt = 'T',\t AlcoholByVolume = " + Params.round(alcoholByVolume, 2) + ",\t VolumeOfLiquid = " + Params.round((volumeOfLiquid * 100), 4) + ",\t PalletTypeID = " + palletTypeID + ",\t BottlesPerInnerPack = " + bottlesPerInnerPack + ",\t InnerPacksPerCase = " + innerPacksPerCase + ",\t BottlesPerCase = " + bottlesPerCase + ",\t CasesPerLayer = " + casesPerLayer + ",\t LayersPerPalletInbound = " + layersPerPalletInbound + ",\t CasesPerPalletInbound = " + casesPerPalletInbound + ",\t LayersPerPalletOutbound = " + layersPerPalletOutbound + ",\t CasesPerPalletOutbound = " + casesPerPalletOutbound + ",\t CommodityCode = " + commodityCode + ",\t BottleBarcode = " + bottleBarcode + ",\t InnerCaseBarcode = " + innerPackBarcode + ",\t CaseBarcode = " + caseBarcode + ",\t StorageTemperature = " + storageTemperature + ",\t CountryOfOrigin = " + countryOfOrigin + ",\t LotNumberLocation = " + lotNumberLocation + ",\t LotNumberSequence = " + lotNumberSequence + ",\t ShelfLifeDaysFromProduction = " + shelfLifeDaysFromProduction + ",\t ShelfLifeDaysOnceOpened = " + shelfLifeDaysOnceOpened + ",\t BottleWeight = " + bottleWeight + ",\t BottleHeight = '" + bottleHeight + "',\t BottleWidth = '" + bottleWidth + "',\t BottleDepth = '" + bottleDepth + "',\t InnerPackWeight = " + innerPackWeight + ",\t InnerPackHeight = '" + innerPackHeight + "',\t InnerPackWidth = '" + innerPackWidth + "',\t InnerPackDepth = '" + innerPackDepth + "',\t CaseWeight = " + caseWeight + ",\t CaseHeight = '" + caseHeight + "',\t CaseWidth = '" + caseWidth + "',\t CaseDepth = '" + caseDepth + "',\t PalletWeight = " + palletWeight + ",\t PalletHeight = '" + palletHeight + "',\t PalletWidth = '" + palletWidth + "',\t PalletDepth = '" + palletDepth + "',\t GlassWeightBottle = " + glassWeightBottle + ",\t CardboardWeightBottle = " + cardboardWeightBottle + ",\t MetalWeightBottle = " + metalWeightBottle + ",\t CorkWeightBottle = " + corkWeightBottle + ",\t PlasticWeightBottle = " + plasticWeightBottle + ",\t WoodWeightBottle = " + woodWeightBottle + ",\t SteelWeightBottle = " + steelWeightBottle + ",\t WaxWeightBottle = " + waxWeightBottle + ",\t CeramicWeightBottle = " + ceramicWeightBottle + ",\t RubberWeightBottle = " + rubberWeightBottle + ",\t CardboardWeightInnerPack = " + cardboardWeightInnerPack + ",\t PlasticWeightInnerPack = " + plasticWeightInnerPack + ",\t WoodWeightInnerPack = " + woodWeightInnerPack + ",\t SteelWeightInnerPack = " + steelWeightInnerPack + ",\t AluminiumWeightInnerPack = " + aluminiumWeightInnerPack + ",\t CardboardWeightCase = " + cardboardWeightCase + ",\t PlasticWeightCase = " + plasticWeightCase + ",\t WoodWeightCase = " + woodWeightCase + ",\t CardboardLabelWeightCase = " + cardboardLabelWeightCase + ",\t WoodWeightOther = " + woodWeightOther + ",\t PlasticWeightOther = " + plasticWeightOther
                        + " where  ID = " + productID;
            } else {
                // New products take their ID from IDGenerator before the insert, so the same
                // productID can key the nutrition and recyclability rows written next.
                productID = IDGenerator.getID("tblProduct", "ID");
                // The insert lists the same columns as the update, with ID first and Inactive 'F'
                // and IncludeOnRollingStockRpt 'T' fixed.
                saveStatement = " insert into tblProduct   (ID,    ProductCode,    Description,    SazeracDescription,    SupplierID,    BrandID,    ProductCategoryID,    Variety,    Variant,    Inactive,    IncludeOnRollingStockRpt,    AlcoholByVolume,    VolumeOfLiquid,    PalletTypeID,    BottlesPerInnerPack,    InnerPacksPerCase,    BottlesPerCase,    CasesPerLayer,    LayersPerPalletInbound,    CasesPerPalletInbound,    LayersPerPalletOutbound,    CasesPerPalletOutbound,    CommodityCode,    BottleBarcode,    InnerCaseBarcode,    CaseBarcode,    StorageTemperature,    CountryOfOrigin,    LotNumberLocation,    LotNumberSequence,    ShelfLifeDaysFromProduction,    ShelfLifeDaysOnceOpened,    BottleWeight,    BottleHeight,    BottleWidth,    BottleDepth,    InnerPackWeight,    InnerPackHeight,    InnerPackWidth,    InnerPackDepth,    CaseWeight,    CaseHeight,    CaseWidth,    CaseDepth,    PalletWeight,    PalletHeight,    PalletWidth,    PalletDepth,    GlassWeightBottle,    CardboardWeightBottle,    MetalWeightBottle,    CorkWeightBottle,    PlasticWeightBottle,    WoodWeightBottle,    SteelWeightBottle,    WaxWeightBottle,    CeramicWeightBottle,    RubberWeightBottle,    CardboardWeightInnerPack,    PlasticWeightInnerPack,    WoodWeightInnerPack,    SteelWeightInnerPack,    AluminiumWeightInnerPack,    CardboardWeightCase,    PlasticWeightCase,    WoodWeightCase,    CardboardLabelWeightCase,    WoodWeightOther,    PlasticWeightOther) values (" + productID + "," + productCode + "," + description + "," + sazeracDescription + "," + supplierID + "," + brandID + "," + productCategoryID + "," + variety + "," + variant + ",'F','T'," + Params.round(alcoholByVolume, 2) + "," + Params.round((volumeOfLiquid * 100), 4) + "," + palletTypeID + "," + bottlesPerInnerPack + "," + innerPacksPerCase + "," + bottlesPerCase + "," + casesPerLayer + "," + layersPerPalletInbound + "," + casesPerPalletInbound + "," + layersPerPalletOutbound + "," + casesPerPalletOutbound + "," + commodityCode + "," + bottleBarcode + "," + innerPackBarcode + "," + caseBarcode + "," + storageTemperature + "," + countryOfOrigin + "," + lotNumberLocation + "," + lotNumberSequence + "," + shelfLifeDaysFromProduction + "," + shelfLifeDaysOnceOpened + "," + bottleWeight + ",'" + bottleHeight + "','" + bottleWidth + "','" + bottleDepth + "'," + innerPackWeight + ",'" + innerPackHeight + "','" + innerPackWidth + "','" + innerPackDepth + "'," + caseWeight + ",'" + caseHeight + "','" + caseWidth + "','" + caseDepth + "'," + palletWeight + ",'" + palletHeight + "','" + palletWidth + "','" + palletDepth + "'," + glassWeightBottle + "," + cardboardWeightBottle + "," + metalWeightBottle + "," + corkWeightBottle + "," + plasticWeightBottle + "," + woodWeightBottle + "," + steelWeightBottle + "," + waxWeightBottle + "," + ceramicWeightBottle + "," + rubberWeightBottle + "," + cardboardWeightInnerPack + "," + plasticWeightInnerPack + "," + woodWeightInnerPack + "," + steelWeightInnerPack + "," + aluminiumWeightInnerPack + "," + cardboardWeightCase + "," + plasticWeightCase + "," + woodWeightCase + "," + cardboardLabelWeightCase + "," + woodWeightOther + "," + plasticWeightOther + ")";
            }

            try {
                // The statement runs inside the transaction that importData commits every
                // commitRate rows, so the product is not visible to others until then.
                Params.db_statement.executeUpdate(saveStatement);
            } catch (SQLException ex) {
                // On failure the connection is rolled back here and the error is rethrown with the
                // SQL state and vendor code appended; importData rolls back again when the
                // exception reaches it.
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
            // select 0 only tests whether a nutrition row exists for the product; the selected
            // value is never read.
            query = " select 0 from   tblProductNutrition where  ProductID = " + productID;
            try {
                ResultSet resultSet = Params.db_statement.executeQuery(query);
                if (resultSet.next()) {
                    exists = true;
                }
            } catch (SQLException ex) {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
            // A nutrition row is inserted for a new product or for an existing product that has
            // none yet; otherwise the existing row is updated in place.
            if (exists == false) {
                // Flags are concatenated as already-quoted 'T' or 'F' or as null, the date as
                // getDBDate returns it, and nutrition figures as float text, so blank figures are
                // stored as 0.0.
                saveStatement = " insert into tblProductNutrition   (ProductID,    Vegetarian,    Vegan,    Coeliac,    LactoseIntolerant,    NutAllergy,    SesameAllergy,    Organic,    Kosher,    Halal,    OrganicallyCertified,    KosherCertified,    HalalCertified,    BiodynamicallyCertified,    FairtradeCertified,    GMOCertified,    PresenceOfGMO,    PresenceOfIrradiation,    ContainsEgg,    ContainsFish,    ContainsCrustacean,    ContainsMollusc,    ContainsMilk,    ContainsPeanut,    ContainsTreeNut,    ContainsSesameSeed,    ContainsCelery,    ContainsMustard,    ContainsSoyabeans,    ContainsSulphite,    ContainsGluten,    ContainsLupin,    ContainsWheatRyeBarleyOats,    ContainsMaize,    ContainsAdditives,    ContainsGMAdditives,    ContainsArtificialFlavours,    ContainsPreservatives,    ContainsGlutamates,    ContainsMRM,    ContainsGMFoodstuffs,    ContainsIrradiatedFoodstuffs,    ContainsPalmOil,    ContainsAspartame,    ContainsBenzoates,    ContainsCacao,    ContainsCaffeine,    ContainsEggBasedFiningAgent,    ContainsGlycyrrhizinicAcid,    ContainsHydrogenatedVegetableOils,    ContainsECCompliantEgg,    ContainsMilkBasedFiningAgent,    ContainsSulphiteAmmoniaCaramel,    ContainsTitaniumDioxide,    ContaminationRiskEgg,    ContaminationRiskFish,    ContaminationRiskCrustacean,    ContaminationRiskMollusc,    ContaminationRiskMilk,    ContaminationRiskPeanut,    ContaminationRiskTreeNut,    ContaminationRiskSesameSeed,    ContaminationRiskCelery,    ContaminationRiskMustard,    ContaminationRiskSoyabeans,    ContaminationRiskSulphite,    ContaminationRiskGluten,    ContaminationRiskLupin,    ProcessedUsingEggBasedFiningAgents,    ProcessedUsingMilkBasedFiningAgents,    ProcessedUsingFishBasedFiningAgents,    ProcessedUsingPorkBasedFiningAgents,    ProcessedUsingCrustaceanBasedFiningAgents,    LastReviewedDate,    EnergyKCal,    EnergyKJ,    TotalFat,    SaturatedFat,    Carbohydrates,    TotalSugars,    Sodium,    Protein,    Fibre,    Salt) values (" + productID + "," + vegetarian + "," + vegan + "," + coeliac + "," + lactoseIntolerant + "," + nutAllergy + "," + sesameAllergy + "," + organic + "," + kosher + "," + halal + "," + organicallyCertified + "," + kosherCertified + "," + halalCertified + "," + biodynamicallyCertified + "," + fairtradeCertified + "," + gmoCertified + "," + presenceOfGMO + "," + presenceOfIrradiation + "," + containsEgg + "," + containsFish + "," + containsCrustacean + "," + containsMollusc + "," + containsMilk + "," + containsPeanut + "," + containsTreeNut + "," + containsSesameSeed + "," + containsCelery + "," + containsMustard + "," + containsSoyabeans + "," + containsSulphite + "," + containsGluten + "," + containsLupin + "," + containsWheatRyeBarleyOats + "," + containsMaize + "," + containsAdditives + "," + containsGMAdditives + "," + containsArtificialFlavours + "," + containsPreservatives + "," + containsGlutamates + "," + containsMRM + "," + containsGMFoodstuffs + "," + containsIrradiatedFoodstuffs + "," + containsPalmOil + "," + containsAspartame + "," + containsBenzoates + "," + containsCacao + "," + containsCaffeine + "," + containsEggBasedFiningAgent + "," + containsGlycyrrhizinicAcid + "," + containsHydrogenatedVegetableOils + "," + containsECCompliantEgg + "," + containsMilkBasedFiningAgent + "," + containsSulphiteAmmoniaCaramel + "," + containsTitaniumDioxide + "," + contaminationRiskEgg + "," + contaminationRiskFish + "," + contaminationRiskCrustacean + "," + contaminationRiskMollusc + "," + contaminationRiskMilk + "," + contaminationRiskPeanut + "," + contaminationRiskTreeNut + "," + contaminationRiskSesameSeed + "," + contaminationRiskCelery + "," + contaminationRiskMustard + "," + contaminationRiskSoyabeans + "," + contaminationRiskSulphite + "," + contaminationRiskGluten + "," + contaminationRiskLupin + "," + processedUsingEggBasedFiningAgents + "," + processedUsingMilkBasedFiningAgents + "," + processedUsingFishBasedFiningAgents + "," + processedUsingPorkBasedFiningAgents + "," + processedUsingCrustaceanBasedFiningAgents + "," + lastReviewedDate.getDBDate() + "," + energyKCal + "," + energyKJ + "," + totalFat + "," + saturatedFat + "," + carbohydrates + "," + totalSugars + "," + sodium + "," + protein + "," + fibre + "," + salt + ")";
            } else {
                // Like the product update, this overwrites every nutrition column, so a blank
                // Yes/No cell sets its column to NULL.
                saveStatement = " update tblProductNutrition set    Vegetarian = " + vegetarian + ",        Vegan = " + vegan + ",\t Coeliac = " + coeliac + ",\t LactoseIntolerant = " + lactoseIntolerant + ",\t NutAllergy = " + nutAllergy + ",\t SesameAllergy = " + sesameAllergy + ",\t Organic = " + organic + ",\t Kosher = " + kosher + ",\t Halal = " + halal + ",\t OrganicallyCertified = " + organicallyCertified + ",\t KosherCertified = " + kosherCertified + ",\t HalalCertified = " + halalCertified + ",\t BiodynamicallyCertified = " + biodynamicallyCertified + ",\t FairtradeCertified = " + fairtradeCertified + ",\t GMOCertified = " + gmoCertified + ",\t PresenceOfGMO = " + presenceOfGMO + ",\t PresenceOfIrradiation = " + presenceOfIrradiation + ",\t ContainsEgg = " + containsEgg + ",\t ContainsFish = " + containsFish + ",\t ContainsCrustacean = " + containsCrustacean + ",\t ContainsMollusc = " + containsMollusc + ",\t ContainsMilk = " + containsMilk + ",\t ContainsPeanut = " + containsPeanut + ",\t ContainsTreeNut = " + containsTreeNut + ",\t ContainsSesameSeed = " + containsSesameSeed + ",\t ContainsCelery = " + containsCelery + ",\t ContainsMustard = " + containsMustard + ",\t ContainsSoyabeans = " + containsSoyabeans + ",\t ContainsSulphite = " + containsSulphite + ",\t ContainsGluten = " + containsGluten + ",\t ContainsLupin = " + containsLupin + ",\t ContainsWheatRyeBarleyOats = " + containsWheatRyeBarleyOats + ",\t ContainsMaize = " + containsMaize + ",\t ContainsAdditives = " + containsAdditives + ",\t ContainsGMAdditives = " + containsGMAdditives + ",\t ContainsArtificialFlavours = " + containsArtificialFlavours + ",\t ContainsPreservatives = " + containsPreservatives + ",\t ContainsGlutamates = " + containsGlutamates + ",\t ContainsMRM = " + containsMRM + ",\t ContainsGMFoodstuffs = " + containsGMFoodstuffs + ",\t ContainsIrradiatedFoodstuffs = " + containsIrradiatedFoodstuffs + ",\t ContainsPalmOil = " + containsPalmOil + ",\t ContainsAspartame = " + containsAspartame + ",\t ContainsBenzoates = " + containsBenzoates + ",\t ContainsCacao = " + containsCacao + ",\t ContainsCaffeine = " + containsCaffeine + ",\t ContainsEggBasedFiningAgent = " + containsEggBasedFiningAgent + ",\t ContainsGlycyrrhizinicAcid = " + containsGlycyrrhizinicAcid + ",\t ContainsHydrogenatedVegetableOils = " + containsHydrogenatedVegetableOils + ",\t ContainsECCompliantEgg = " + containsECCompliantEgg + ",\t ContainsMilkBasedFiningAgent = " + containsMilkBasedFiningAgent + ",\t ContainsSulphiteAmmoniaCaramel = " + containsSulphiteAmmoniaCaramel + ",\t ContainsTitaniumDioxide = " + containsTitaniumDioxide + ",\t ContaminationRiskEgg = " + contaminationRiskEgg + ",\t ContaminationRiskFish = " + contaminationRiskFish + ",\t ContaminationRiskCrustacean = " + contaminationRiskCrustacean + ",\t ContaminationRiskMollusc = " + contaminationRiskMollusc + ",\t ContaminationRiskMilk = " + contaminationRiskMilk + ",\t ContaminationRiskPeanut = " + contaminationRiskPeanut + ",\t ContaminationRiskTreeNut = " + contaminationRiskTreeNut + ",\t ContaminationRiskSesameSeed = " + contaminationRiskSesameSeed + ",\t ContaminationRiskCelery = " + contaminationRiskCelery + ",\t ContaminationRiskMustard = " + contaminationRiskMustard + ",\t ContaminationRiskSoyabeans = " + contaminationRiskSoyabeans + ",\t ContaminationRiskSulphite = " + contaminationRiskSulphite + ",\t ContaminationRiskGluten = " + contaminationRiskGluten + ",\t ContaminationRiskLupin = " + contaminationRiskLupin + ",\t ProcessedUsingEggBasedFiningAgents = " + processedUsingEggBasedFiningAgents + ",\t ProcessedUsingMilkBasedFiningAgents = " + processedUsingMilkBasedFiningAgents + ",\t ProcessedUsingFishBasedFiningAgents = " + processedUsingFishBasedFiningAgents + ",\t ProcessedUsingPorkBasedFiningAgents = " + processedUsingPorkBasedFiningAgents + ",\t ProcessedUsingCrustaceanBasedFiningAgents = " + processedUsingCrustaceanBasedFiningAgents + ",        LastReviewedDate = " + lastReviewedDate.getDBDate() + ",\t EnergyKCal = " + energyKCal + ",\t EnergyKJ = " + energyKJ + ",\t TotalFat = " + totalFat + ",\t SaturatedFat = " + saturatedFat + ",\t Carbohydrates = " + carbohydrates + ",\t TotalSugars = " + totalSugars + ",\t Sodium = " + sodium + ",\t Protein = " + protein + ",\t Fibre = " + fibre + ",\t Salt = " + salt
                        + " where  ProductID = " + productID;
            }

            // Same rollback-and-rethrow handling as the product statement; an exception here
            // leaves the product row to be discarded by the rollback too.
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

      /**
       * Writes one recyclability record for a packaging item and material pair: it builds a
       * ProductRecyclability.Recycling for the pair, passes the row's values to find and then
       * calls save with the product ID. loadProductData calls it once for each of the fifteen
       * groups, in a fixed order, after the product and nutrition rows exist.
       */
      private void saveProductRecyclability(int item,int material,long productID,String typeOfPlastic,float preConsumerRecycledContent,
            float postConsumerRecycledContent,String renewableSource,String onPackRecyclingLabelDisplayed,String greenDotSymbol) throws Exception {

         try {
            // Save the recyclability details for the given item and material
            ProductRecyclability.Recycling bottleGlassRecycling = new ProductRecyclability.Recycling(item,material);
            bottleGlassRecycling.find( typeOfPlastic,
                                       preConsumerRecycledContent,
                                       postConsumerRecycledContent,
                                       renewableSource,
                                       onPackRecyclingLabelDisplayed,
                                       greenDotSymbol);
            bottleGlassRecycling.save(productID);
         }
         catch (SQLException ex) {
            // Rollback failures are ignored so that the original SQL error, with its state and
            // code, is what gets rethrown.
            try    { Params.db.rollback();                          }
            catch (SQLException sqlex) { };
            throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
         }
         catch (Exception ex) {
            // Other exceptions also roll back and are rethrown unchanged.
            try    { Params.db.rollback();                          }
            catch (SQLException sqlex) { };
            throw ex;
         }
      }

      /**
       * Returns the ID of the supplier with SupplierType 1 whose Name equals the given text, or 0
       * when the name is null, empty or unmatched; callers read 0 with a non-blank name as no
       * match. A SQL failure is rethrown as an Exception carrying the SQL state and vendor code.
       */
      private int getSupplierID(String supplierName) throws Exception {
         int supplierID = 0;
         // Null and empty names skip the query entirely, so a blank supplier column never rejects
         // the row.
         if (supplierName != null && !supplierName.equals("")) {
            String query = " select ID from   tblSupplier" +
                           " where  SupplierType = 1" +
                           " and    Name = ?";
            try {
               // A prepared statement on the shared connection binds the name as a parameter, so
               // quotes in a supplier name need no escaping here.
               PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(query);
               try {
                  // The name is bound untrimmed, exactly as it came from the cell.
                  statement.setString(1, supplierName);
                  ResultSet resultSet = statement.executeQuery();
                  // Only the first result row is read, so if several suppliers share the name the
                  // database's first result wins.
                  if (resultSet.next()) {
                     // Returns the supplier ID if found
                     supplierID = resultSet.getInt(1);
                  }
                  resultSet.close();
               }
               finally {
                  // The finally block closes the statement whether or not the query succeeds.
                  statement.close();
               }
            }
            catch (SQLException ex) {
               throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
            }
         }
         return supplierID;
      }

      /**
       * Same pattern as getSupplierID for brands, with no type filter and returning 0 for a blank
       * or unmatched name.
       */
      private int getBrandID(String brandName) throws Exception {
         int brandID = 0;
         if (brandName != null && !brandName.equals("")) {
            String query = " select ID from   tblBrand" +
                           " where  Name = ?";
            try {
               PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(query);
               try {
                  // The brand name is trimmed before binding, so a cell holding Alpha with spaces
                  // around it matches a stored Alpha.
                  statement.setString(1, brandName.trim());
                  ResultSet resultSet = statement.executeQuery();
                  if (resultSet.next()) {
                     // Returns the brand ID if found
                     brandID = resultSet.getInt(1);
                  }
                  resultSet.close();
               }
               finally {
                  statement.close();
               }
            }
            catch (SQLException ex) {
               throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
            }
         }
         return brandID;
      }

      /**
       * Pallet type lookup, same pattern, with the name bound untrimmed and 0 for none found.
       */
      private int getPalletTypeID(String palletTypeName) throws Exception {
         int palletTypeID = 0;
         if (palletTypeName != null && !palletTypeName.equals("")) {
            String query = " select ID from   tblPalletType" +
                           " where  Name = ?";
            try {
               PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(query);
               try {
                  statement.setString(1, palletTypeName);
                  ResultSet resultSet = statement.executeQuery();
                  if (resultSet.next()) {
                     // Returns the pallet type ID if found
                     palletTypeID = resultSet.getInt(1);
                  }
                  resultSet.close();
               }
               finally {
                  statement.close();
               }
            }
            catch (SQLException ex) {
               throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
            }
         }
         return palletTypeID;
      }

      /**
       * Product category lookup, same pattern, with the name bound untrimmed and 0 for none found.
       */
      private int getProductCategoryID(String productCategoryName) throws Exception {
         int productCategoryID = 0;
         if (productCategoryName != null && !productCategoryName.equals("")) {
            String query = " select ID from   tblProductCategory" +
                           " where  Name = ?";
            try {
               PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(query);
               try {
                  statement.setString(1, productCategoryName);
                  ResultSet resultSet = statement.executeQuery();
                  if (resultSet.next()) {
                     // Returns the product category ID if found
                     productCategoryID = resultSet.getInt(1);
                  }
                  resultSet.close();
               }
               finally {
                  statement.close();
               }
            }
            catch (SQLException ex) {
               throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
            }
         }
         return productCategoryID;
      }
      /**
       * Builds a description from brand, category, variety, optional variant, strength and pack
       * size, each separated by one space. With brand Alpha, category Gin, no variety, variant
       * Pink, strength 40, 6 bottles and volume 0.7 it grows from Alpha Gin to Alpha Gin Pink,
       * then Alpha Gin Pink 40%, then Alpha Gin Pink 40% 6 x 70cl.
       */
      private String getProductDescription(int format, String brand, String productCategory, String   variety, String   variant,
            float alcoholByVolume, int bottlesPerCase, float volumeOfLiquid) {
         String description = "";
         // Null parts become empty text so trim and equals can be called on them below.
         if (brand == null) brand = "";
         if (productCategory == null) productCategory = "";
         if (variety == null) variety = "";
         if (variant == null) variant = "";

         // Build the Product Description as the concatenation of the Brand, Product Category, Variety and Variant (the latter only for format 2)
         description = brand.trim()+" "+productCategory.trim();
         // Brand and category are always joined with a space, even when one is empty, so the start
         // is never empty text: with both blank it is a single space, and a variety such as Dry is
         // then added after a second space.
         if (!variety.equals("")) {
            if (!description.equals("")) {
               description += " ";
            }
            description += variety.trim();
         }
         // Only format 2 appends the variant, and loadProductData always passes 2.
         if (format == 2) {
            if (!variant.equals("")) {
               if (!description.equals("")) {
                  description += " ";
               }
               description += variant.trim();
            }
         }
         // Append the ABV if required
         if (alcoholByVolume != 0) {
            // Whole strengths print without decimals, so 40 gives 40%; others use the float's own
            // text, so 12.5 gives 12.5%. A strength of 0 adds nothing.
            if (alcoholByVolume == (int)alcoholByVolume) {
               if ((int)alcoholByVolume != 0) {
                  if (!description.equals("")) description += " ";
                  description += String.format("%d", (int)alcoholByVolume)+"%";
               }
            }
            else {
               if (!description.equals("")) description += " ";
               description += String.format("%s", alcoholByVolume)+"%";
            }
         }
         // Append the Bottles per Case and the liquid volume if required
         if (bottlesPerCase != 0 && volumeOfLiquid != 0) {
            // Pack size is added only when both bottles per case and volume are non-zero, written
            // as the count, then x, then the size.
            if (!description.equals("")) description += " ";
            description += bottlesPerCase+" x ";
            // volumeOfLiquid here is the sheet value divided by 100, so 1 or more is shown in
            // litres: 1.0 gives 1Ltr and 1.5 gives 1.5Ltr.
            if (volumeOfLiquid >= 1) {
               if (volumeOfLiquid == (int)volumeOfLiquid) {
                  description += String.format("%d", (int)volumeOfLiquid)+"Ltr";
               }
               else {
                  description += String.format("%s", volumeOfLiquid)+"Ltr";
               }
            }
            else {
               // Below 1 the volume is shown in centilitres: 0.7 is multiplied back to 70 and
               // rounded to two places by Params.round, giving 70cl, while 0.375 gives 37.5cl.
               double volume = Params.round(volumeOfLiquid * 100,2);
               if (volume == (int)volume) {
                  description += String.format("%d", (int)volume)+"cl";
               }
               else {
                  description += String.format("%s", volume)+"cl";
               }
            }
         }
         return description;
      }
    
    // ------------------------------------------------------------------------

  }
	
	
	

	
}
