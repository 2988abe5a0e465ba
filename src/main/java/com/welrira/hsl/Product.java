package com.welrira.hsl;
import com.welrira.textfields.AmountField;
import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextField;
import com.standbysoft.component.date.swing.JDatePicker;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.border.EmptyBorder;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import javax.swing.SwingConstants;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;
import java.util.Calendar;
import java.sql.ResultSet;
import java.sql.SQLException;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.welrira.utils.StringManager;
import java.awt.Cursor;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import com.welrira.textfields.LightDateField;
import java.awt.event.KeyListener;

/**
 * Product record panel holding the generic details, product information, nutritional values and
 * the product sub-panels in one form.
 */
class Product extends JPanel{

	/**
	 * Layout choices for the panel. The `layout` field starts at layout_NEW.
	 */
	private static final int layout_OLD    = 0;
	private static final int layout_NEW    = 1;
    /**
     * Format codes, SHORT = 1 and LONG = 2. They start at 1, not 0, unlike the layout codes.
     */
    private static final int format_SHORT        = 1;
    private static final int format_LONG         = 2;
    /**
     * Display choices for the yes/no combo boxes. Index 0 is the blank entry, so an unanswered
     * question stays blank rather than defaulting to Yes or No.
     */
    private static final String[] booleanValues = { "", "Yes", "No" };
    /**
     * Stored codes matching booleanValues by position: "" for blank, "T" for Yes, "F" for No. Both
     * arrays must keep the same length and order, or a selection would map to the wrong stored
     * code.
     */
    private static final String[] booleanDBValues = { "", "T", "F" };
    
    /**
     * Kept as a plain Object, so nothing about the owner's type is assumed here.
     */
    private Object parent;
    private JFrame parentFrame;
    /**
     * Set once in the constructor.
     */
    private boolean showNavigation;
    /**
     * Starts on the new layout. It only changes if something later assigns layout_OLD.
     */
    private int layout = layout_NEW;
    
    /**
     * A primitive long, so before any product is loaded it holds 0, not null.
     */
    private long productID;

    // Navigation
    private JButton previous = new JButton(Images.upIcon);
    private JButton next = new JButton(Images.downIcon);

    // Operations
    private JButton printPreview = new JButton(Images.previewIcon);
    private JButton print = new JButton(Images.printIcon);
    private JButton email = new JButton(Images.emailIcon);

    // Generic
    private TextField productCode = new TextField(6);
    private TextField stemCode = new TextField(6);
    // Product details
    private TextField description = new TextField(50);
    /**
     * A plain String, not an input field. It starts empty rather than null.
     */
    private String shortDescription = "";
    /**
     * Created with an empty Vector, so the list has no choices until it is filled after
     * construction. The same holds for the other auto-complete boxes below.
     */
    private AutoCompleteComboBox supplier = new AutoCompleteComboBox(new Vector<>());
    private JCheckBox inactive = new JCheckBox("Inactive", false);
    private JCheckBox primarySKU = new JCheckBox("Primary SKU", false);
    private JCheckBox includeOnRollingStockRpt = new JCheckBox("Include on rolling stock", false);
    private TextField sazeracDescription = new TextField(18);
    private AutoCompleteComboBox brand  = new AutoCompleteComboBox(new Vector<>());
    private TextField brandOwnerName = new TextField(18);
    private AutoCompleteComboBox productCategory = new AutoCompleteComboBox(new Vector<>());
    private AutoCompleteComboBox variety = new AutoCompleteComboBox(new Vector<>());
    private AutoCompleteComboBox variant = new AutoCompleteComboBox(new Vector<>());
    /**
     * Amount fields are read with getAmount() and cast to float before comparison, to match the
     * float read from the row.
     */
    private AmountField alcoholByVolume = new AmountField(5);
  /**
   * Column widths passed to AmountField: 5 for the two single fields, 6 for every cell of the
   * nutritional table.
   */
    private AmountField volumeOfLiquid = new AmountField(5);
    private AutoCompleteComboBox productLevel = new AutoCompleteComboBox(new Vector<>());
    private AutoCompleteComboBox palletType = new AutoCompleteComboBox(new Vector<>());
    /**
     * Number fields are compared as ints against the stored ints, so an empty box must give the
     * same number a NULL column gives, 0, to count as unchanged.
     */
    private NumberField bottlesPerInnerPack = new NumberField(5);
	/**
	 * Bottling unit fields. bottlesPerCase feeds getCaseVolume and getBottlesPerCase.
	 */
    private NumberField innerPacksPerCase = new NumberField(5);
    private NumberField bottlesPerCase = new NumberField(5);
	// palletisationSpec
    private NumberField casesPerLayer = new NumberField(5);
	/**
	 * Inbound and outbound pallet layouts are kept apart because they can differ.
	 * getCasesPerPalletOutbound reads only the outbound value.
	 */
    private NumberField layersPerPalletInbound = new NumberField(5);
    private NumberField casesPerPalletInbound = new NumberField(5);
    private NumberField layersPerPalletOutbound = new NumberField(5);
    private NumberField casesPerPalletOutbound = new NumberField(5);
    // Cost and duty details
    private AutoCompleteComboBox dutyType = new AutoCompleteComboBox(new Vector<>());
    /**
     * Case duty is the only value compared after rounding to two places.
     */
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
    /**
     * Created with an empty label, unlike the other check boxes.
     */
    private JCheckBox legalDueDiligence = new JCheckBox("", false);
    private JCheckBox detailsComplete = new JCheckBox("", false);
    private TextField storageTemperature = new TextField(20);
	private TextField legalName = new TextField(20);
	private TextField countryOfOrigin = new TextField(20);
	private TextField lotNumberLocation = new TextField(20);
	private TextField lotNumberSequence = new TextField(20);
	private NumberField shelfLifeDaysFromProduction = new NumberField(5);
	private NumberField shelfLifeDaysOnceOpened = new NumberField(5);
	// packaging spec
	private AmountField bottleWeight = new AmountField(5);
	/**
	 * Dimensions use plain text fields, while weights use amount fields. Dimension input is
	 * therefore not held to the amount format.
	 */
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
	/**
	 * Each free-text "other" description is paired with the amount field on the next line. The 2
	 * and 3 suffixes repeat that pair for further materials.
	 */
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
	private AmountField otherWeightInnerPack2 = new AmountField(5);
	private TextField otherWeightInnerPackDescription3 = new TextField(5);
	private AmountField otherWeightInnerPack3 = new AmountField(5);
	private AmountField cardboardWeightCase = new AmountField(5);
	private AmountField plasticWeightCase = new AmountField(5);
	private AmountField woodWeightCase = new AmountField(5);
	private AmountField cardboardLabelWeightCase = new AmountField(5);
	private TextField otherWeightCaseDescription = new TextField(5);
	private AmountField otherWeightCase = new AmountField(5);
	private TextField otherWeightCaseDescription2 = new TextField(5);
	private AmountField otherWeightCase2 = new AmountField(5);
	private TextField otherWeightCaseDescription3 = new TextField(5);
	private AmountField otherWeightCase3 = new AmountField(5);
   /**
    * The wood weight is labelled in Kg and the plastic weight in g, so anything reading these two
    * fields must convert them separately.
    */
	private AmountField woodWeightOther = new AmountField(5);
	private AmountField plasticWeightOther = new AmountField(5);
	private AmountField rawMaterialCost = new AmountField(5);
    
    // Product Information
    private JComboBox vegetarian = new JComboBox(booleanValues);
    private JComboBox vegan = new JComboBox(booleanValues);
    private JComboBox coeliac = new JComboBox(booleanValues);
    private JComboBox lactoseIntolerant = new JComboBox(booleanValues);
    private JComboBox nutAllergy = new JComboBox(booleanValues);
    private JComboBox sesameAllergy = new JComboBox(booleanValues);
    private JComboBox organic = new JComboBox(booleanValues);
    private JComboBox kosher = new JComboBox(booleanValues);
    private JComboBox halal = new JComboBox(booleanValues);
    private JComboBox organicallyCertified = new JComboBox(booleanValues);
    private JComboBox kosherCertified = new JComboBox(booleanValues);
    private JComboBox halalCertified = new JComboBox(booleanValues);
    private JComboBox biodynamicallyCertified = new JComboBox(booleanValues);
    private JComboBox fairtradeCertified = new JComboBox(booleanValues);
    private JComboBox gmoCertified = new JComboBox(booleanValues);
    private JComboBox presenceOfGMO = new JComboBox(booleanValues);
    private JComboBox presenceOfIrradiation = new JComboBox(booleanValues);
    private JComboBox containsEgg = new JComboBox(booleanValues);
    private JComboBox containsFish = new JComboBox(booleanValues);
    private JComboBox containsCrustacean = new JComboBox(booleanValues);
    private JComboBox containsMollusc = new JComboBox(booleanValues);
    private JComboBox containsMilk = new JComboBox(booleanValues);
    private JComboBox containsPeanut = new JComboBox(booleanValues);
    private JComboBox containsTreeNut = new JComboBox(booleanValues);
    private JComboBox containsSesameSeed = new JComboBox(booleanValues);
    private JComboBox containsCelery = new JComboBox(booleanValues);
    private JComboBox containsMustard = new JComboBox(booleanValues);
    private JComboBox containsSoyabeans = new JComboBox(booleanValues);
    private JComboBox containsSulphite = new JComboBox(booleanValues);
    private JComboBox containsGluten = new JComboBox(booleanValues);
    private JComboBox containsLupin = new JComboBox(booleanValues);
    private JComboBox containsWheatRyeBarleyOats = new JComboBox(booleanValues);
    private JComboBox containsMaize = new JComboBox(booleanValues);
    private JComboBox containsAdditives = new JComboBox(booleanValues);
    private JComboBox containsGMAdditives = new JComboBox(booleanValues);
    private JComboBox containsArtificialFlavours = new JComboBox(booleanValues);
    private JComboBox containsPreservatives = new JComboBox(booleanValues);
    private JComboBox containsGlutamates = new JComboBox(booleanValues);
    private JComboBox containsMRM = new JComboBox(booleanValues);
    private JComboBox containsGMFoodstuffs = new JComboBox(booleanValues);
    private JComboBox containsIrradiatedFoodstuffs = new JComboBox(booleanValues);
    private JComboBox containsPalmOil = new JComboBox(booleanValues);
    private JComboBox containsAspartame = new JComboBox(booleanValues);
    private JComboBox containsBenzoates = new JComboBox(booleanValues);
    private JComboBox containsCacao = new JComboBox(booleanValues);
    private JComboBox containsCaffeine = new JComboBox(booleanValues);
    private JComboBox containsEggBasedFiningAgent = new JComboBox(booleanValues);
    private JComboBox containsGlycyrrhizinicAcid = new JComboBox(booleanValues);
    private JComboBox containsHydrogenatedVegetableOils = new JComboBox(booleanValues);
    private JComboBox containsECCompliantEgg = new JComboBox(booleanValues);
    private JComboBox containsMilkBasedFiningAgent = new JComboBox(booleanValues);
    private JComboBox containsSulphiteAmmoniaCaramel = new JComboBox(booleanValues);
    private JComboBox containsTitaniumDioxide = new JComboBox(booleanValues);
    private JComboBox contaminationRiskEgg = new JComboBox(booleanValues);
    private JComboBox contaminationRiskFish = new JComboBox(booleanValues);
    private JComboBox contaminationRiskCrustacean = new JComboBox(booleanValues);
    private JComboBox contaminationRiskMollusc = new JComboBox(booleanValues);
    private JComboBox contaminationRiskMilk = new JComboBox(booleanValues);
    private JComboBox contaminationRiskPeanut = new JComboBox(booleanValues);
    private JComboBox contaminationRiskTreeNut = new JComboBox(booleanValues);
    private JComboBox contaminationRiskSesameSeed = new JComboBox(booleanValues);
    private JComboBox contaminationRiskCelery = new JComboBox(booleanValues);
    private JComboBox contaminationRiskMustard = new JComboBox(booleanValues);
    private JComboBox contaminationRiskSoyabeans = new JComboBox(booleanValues);
    private JComboBox contaminationRiskSulphite = new JComboBox(booleanValues);
    private JComboBox contaminationRiskGluten = new JComboBox(booleanValues);
    private JComboBox contaminationRiskLupin = new JComboBox(booleanValues);
    private JComboBox contaminationRiskWheatRyeBarleyOats = new JComboBox(booleanValues);
    private JComboBox contaminationRiskMaize = new JComboBox(booleanValues);
    private JComboBox contaminationRiskAdditives = new JComboBox(booleanValues);
    private JComboBox contaminationRiskGMAdditives = new JComboBox(booleanValues);
    private JComboBox contaminationRiskArtificialFlavours = new JComboBox(booleanValues);
    private JComboBox contaminationRiskPreservatives = new JComboBox(booleanValues);
    private JComboBox contaminationRiskGlutamates = new JComboBox(booleanValues);
    private JComboBox contaminationRiskMRM = new JComboBox(booleanValues);
    private JComboBox contaminationRiskGMFoodstuffs = new JComboBox(booleanValues);
    private JComboBox contaminationRiskIrradiatedFoodstuffs = new JComboBox(booleanValues);
    private JComboBox contaminationRiskPalmOil = new JComboBox(booleanValues);
    private JComboBox processedUsingEggBasedFiningAgents = new JComboBox(booleanValues);
    private JComboBox processedUsingMilkBasedFiningAgents = new JComboBox(booleanValues);
    private JComboBox processedUsingFishBasedFiningAgents = new JComboBox(booleanValues);
    private JComboBox processedUsingPorkBasedFiningAgents = new JComboBox(booleanValues);
    private JComboBox processedUsingCrustaceanBasedFiningAgents = new JComboBox(booleanValues);
    private JComboBox suitabilityAndAllergensChecked = new JComboBox(booleanValues);
    /**
     * Unlike the other inputs, this is not created at its declaration. It stays null until
     * something assigns it.
     */
    private JDatePicker lastReviewedDate;
    
    // Nutritional values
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
    
    // Per UK unit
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
    
    // Per bottle
    private AmountField ukUnits_Bottle = new AmountField(6);
    private AmountField energyKCal_Bottle= new AmountField(6);
    private AmountField energyKJ_Bottle= new AmountField(6);
    private AmountField totalFat_Bottle= new AmountField(6);
    private AmountField saturatedFat_Bottle= new AmountField(6);
    private AmountField carbohydrates_Bottle= new AmountField(6);
    private AmountField totalSugars_Bottle= new AmountField(6);
    private AmountField sodium_Bottle= new AmountField(6);
    private AmountField protein_Bottle= new AmountField(6);
    private AmountField fibre_Bottle= new AmountField(6);
    private AmountField salt_Bottle= new AmountField(6);

    // Tabs and sub-panels
    private JTabbedPane productPane = new JTabbedPane();
    private JPanel productCostPricePanel;
    private ProductIngredient ingredients;
    // Product cost price panel
    private ProductCostPrice productCostPrice;
    private ProductRawMaterialCost rawMaterialCosts;
    private ProductRawMaterialProduct rawMaterialProducts;
    private ProductMarketingAccrual marketingAccrual;
    private ProductRecyclability recyclability;
    private ProductAttachments attachments;
    
    // Data
    private Vector<Integer> supplierIDs = new Vector<Integer>();
    private Vector<String> supplierNames = new Vector<String>();
    private Vector<Integer> brandIDs = new Vector<Integer>();
    private Vector<String> brandNames = new Vector<String>();
    private Vector<String> brandOwnerNames = new Vector<String>();
    private Vector<Integer> productCategoryIDs = new Vector<Integer>();
    private Vector<String> productCategoryNames = new Vector<String>();
    private Vector<String> varieties = new Vector<String>();
    private Vector<String> variants = new Vector<String>();
    /**
     * The ID and name vectors are parallel: element i of one belongs with element i of the other.
     * They must always be filled and cleared together.
     */
    private Vector<Integer> productLevelIDs = new Vector<Integer>();
    private Vector<String> productLevelNames = new Vector<String>();
    private Vector<Integer> palletTypeIDs = new Vector<Integer>();
    private Vector<String> palletTypeNames = new Vector<String>();
    /**
     * Starts at 0, the first duty type position.
     */
    private int currentDutyTypeIndex = 0;
    
    /**
     * Both flags start false for a new panel.
     */
    private boolean finding = false;
	/**
	 * Reset to false when a product is cloned, so the copy is not treated as an existing record.
	 */
    private boolean foundProduct = false;
    
 
    /**
     * Builds the product panel. `parent` is stored as given, and `showNavigation` is kept for the
     * panel setup.
     */
    Product(Object parent, JFrame parentFrame, boolean showNavigation) {
        this.parent = parent;
        this.parentFrame = parentFrame;
        this.showNavigation = showNavigation;
         
        // The sub-panels are created before setupPanel runs, so they are non-null when it runs.
        // Moving setupPanel above these lines would leave every one of them null during setup.
        ingredients = new ProductIngredient(this,parentFrame);
        productCostPrice = new ProductCostPrice(this,parentFrame);
        rawMaterialCosts = new ProductRawMaterialCost(this, parentFrame);
        rawMaterialProducts = new ProductRawMaterialProduct(this, parentFrame);
        marketingAccrual = new ProductMarketingAccrual(this, parentFrame);
        recyclability = new ProductRecyclability(this, parentFrame);
        attachments = new ProductAttachments(this,parentFrame);
        
        // Runs last, after all fields and sub-panels are assigned.
        setupPanel();
    }
	
	/**
	 * Builds the whole panel from the current layout and showNavigation values, so both must be
	 * set before this runs; changing them afterwards has no effect on what is already built.
	 */
	private void setupPanel() {
		
		previous.setPreferredSize(new Dimension(22,22));
		previous.setMaximumSize(new Dimension(22,22));
		previous.setToolTipText("Previous record");
		previous.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					// Unsaved edits are offered for saving before moving, because moving loads a
					// different record. Answering No still moves on and drops the edits; Cancel stays.
					if(modified()) {
						int x = JOptionPane.showConfirmDialog(parentFrame,
								"Do you want to save the changes made",
								"Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
						if(x == JOptionPane.YES_OPTION) actionSave();
						else if(x == JOptionPane.CANCEL_OPTION || x == JOptionPane.CLOSED_OPTION) return;
					}
					// If actionSave throws, the move is skipped and the error is shown instead.
					previousRecord();
				}catch(Exception e) {
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(),
						"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});


		next.setPreferredSize(new Dimension(22,22));
		next.setMaximumSize(new Dimension(22,22));
		next.setToolTipText("Next record");
		next.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					if(modified()) {
						int x = JOptionPane.showConfirmDialog(parentFrame,
								"Do you want to save the changes made",
								"Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
						if(x == JOptionPane.YES_OPTION) actionSave();
						else if(x == JOptionPane.CANCEL_OPTION || x == JOptionPane.CLOSED_OPTION) return;
					}
					nextRecord();
				}catch(Exception e) {
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(),
						"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		printPreview.setPreferredSize(new Dimension(21,21));
		printPreview.setToolTipText("Preview the product report");
		printPreview.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					// Saving first means the report reflects what is on screen. If the save fails,
					// no report is produced.
					actionSave();
					printPreview();
				}catch(Exception e) {
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(),
						"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		print.setPreferredSize(new Dimension(21,21));
		print.setToolTipText("Print the product report");
		print.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					actionSave();
					print();
				}catch(Exception e) {
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(),
						"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		email.setPreferredSize(new Dimension(21,21));
		email.setToolTipText("Email the product report");
		email.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				try {
					actionSave();
					email();
				}catch(Exception e) {
					JOptionPane.showMessageDialog(parentFrame, e.getMessage(),
						"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// In layout 0 the codes are shown read-only. In other layouts the stem code field is never
		// added, so only the product code stays editable.
		if(layout == 0) {
			productCode.setEditable(false);
			stemCode.setEditable(false);
		}
		description.setEditable(false);
		supplier.setEditable(true);
		supplier.setBackground(Color.white);
		// Strict mode on the editable supplier box is meant to keep entries to items from its
		// list.
		supplier.setStrict(true);
		
		JPanel reportPanel = new JPanel();
		reportPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
		reportPanel.add(printPreview);
		reportPanel.add(print);
		reportPanel.add(email);
		reportPanel.setBorder(new EmptyBorder(0,50,0,0));

		JPanel navigationPanel = new JPanel();
		navigationPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,5,0));
		navigationPanel.add(previous);
		navigationPanel.add(next);
		navigationPanel.add(reportPanel);
		navigationPanel.setBorder(new EmptyBorder(0,10,0,0));

		JPanel row0Panel = new JPanel();
		row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		row0Panel.add(new JLabel("Code:"));
		// The blank labels pad the caption row so each caption lines up over its field in
		// row1Panel; changing field widths means adjusting these spaces.
		row0Panel.add(new JLabel("              "));
		
		// The stem code caption and its field in row1Panel must be added under the same layout
		// test, or the captions drift out of line.
		if(layout == 0) {
			row0Panel.add(new JLabel("Stem code:"));
			row0Panel.add(new JLabel("     "));
		}
		
		row0Panel.add(new JLabel("Description:"));

		row0Panel.setBorder(new EmptyBorder(0,5,0,5));

		JPanel row1Panel = new JPanel();
		row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
		row1Panel.add(productCode);
		
		if(layout == 0) {
			row1Panel.add(stemCode);
		}
		
		row1Panel.add(description);
		// Without navigation the previous, next and report buttons are never added, though their
		// listeners are still attached.
		if(showNavigation) row1Panel.add(navigationPanel);

		JPanel row2Panel = new JPanel();
		row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		row2Panel.add(new JLabel("Supplier:"));
		row2Panel.setBorder(new EmptyBorder(0,5,0,5));

		JPanel row3Panel = new JPanel();
		row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
		row3Panel.add(supplier);
		row3Panel.add(new JLabel("     "));
		row3Panel.add(inactive);
		
		if(layout == 0) {
			row3Panel.add(new JLabel("  "));
			row3Panel.add(primarySKU);
			row3Panel.add(new JLabel("  "));
			row3Panel.add(includeOnRollingStockRpt);
		}
		
		Box titleBox1 = Box.createVerticalBox();
		titleBox1.add(row0Panel);
		titleBox1.add(Box.createVerticalStrut(2));
		titleBox1.add(row1Panel);
		titleBox1.add(Box.createVerticalStrut(2));
		titleBox1.add(row2Panel);
		titleBox1.add(Box.createVerticalStrut(2));
		titleBox1.add(row3Panel);
		
		JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
		titlePanel.add(titleBox1);

		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new BorderLayout());
		detailsPanel.add(titlePanel, BorderLayout.NORTH);
		
		// The cost/price panel is always built, even though only layout 0 adds it as a tab.
		productCostPricePanel = setupCostPricePanel();

		productPane.add("Details", setupDetailsPanel());
		productPane.add("Packaging", setupPackagingPanel());
		// ingredients, marketingAccrual, recyclability and attachments must be created before this
		// runs; adding a null component here throws.
		productPane.add("Ingredients", ingredients);
		productPane.add("Allergen", setupAllergenPanel());
		productPane.add("Nutrional", setupNutritionalPanel());
		if(layout == 0) {
			productPane.add("Price Build", productCostPricePanel);
			productPane.add("Marketing Accrual", marketingAccrual);
		}else if(layout == 1) {
			productPane.add("Recyclability", recyclability);
			productPane.add("Attachments", attachments);
		}
		
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		topPanel.add(detailsPanel, BorderLayout.NORTH);
		
		setLayout(new BorderLayout(0, 10));
		add(topPanel, BorderLayout.NORTH);
		add(productPane, BorderLayout.CENTER);
		setBorder(new EmptyBorder(5,5,5,5));

	}
    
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
	
	/**
	 * Create packaging panel.
	 */
	private JPanel setupPackagingPanel() {
		JPanel packagingPanelT = new JPanel();
		packagingPanelT.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		packagingPanelT.add(dimensionsPanel());
		JPanel packagingPanelB = new JPanel();
		packagingPanelB.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		packagingPanelB.add(bottleWeightPanel());
		packagingPanelB.add(innerPackWeightPanel());
		packagingPanelB.add(caseWeightPanel());
		packagingPanelB.add(otherWeightPanel());
		JPanel packagingPanel = new JPanel();
		packagingPanel.setLayout(new BorderLayout(0, 0));
		packagingPanel.add(packagingPanelT, BorderLayout.NORTH);
		packagingPanel.add(packagingPanelB, BorderLayout.SOUTH);
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout(0, 0));
		// Placing the content in NORTH keeps it at its preferred height instead of stretching it
		// to fill a taller parent.
		mainPanel.add(packagingPanel, BorderLayout.NORTH);
		mainPanel.setBorder(new EmptyBorder(5, 0, 0, 0));
		return mainPanel;
	}
	
	/**
	 * Create package dimensions panel.
	 */
	private JPanel dimensionsPanel() {
		bottleHeight.setHorizontalAlignment(JTextField.RIGHT);
		bottleWidth.setHorizontalAlignment(JTextField.RIGHT);
		bottleDepth.setHorizontalAlignment(JTextField.RIGHT);
		innerPackHeight.setHorizontalAlignment(JTextField.RIGHT);
		innerPackWidth.setHorizontalAlignment(JTextField.RIGHT);
		innerPackDepth.setHorizontalAlignment(JTextField.RIGHT);
		caseHeight.setHorizontalAlignment(JTextField.RIGHT);
		caseWidth.setHorizontalAlignment(JTextField.RIGHT);
		caseDepth.setHorizontalAlignment(JTextField.RIGHT);
		palletHeight.setHorizontalAlignment(JTextField.RIGHT);
		palletWidth.setHorizontalAlignment(JTextField.RIGHT);
		palletDepth.setHorizontalAlignment(JTextField.RIGHT);
		
		// With a non-zero row count, GridLayout ignores the column argument and derives the
		// columns from the component count: 5 labels over 5 rows gives 1 column. The row count
		// must match labelPanel2's rows so each label lines up with its fields.
		JPanel labelPanel1 = new JPanel();
		// The 7 px vertical gap, against 5 px in the field grid, helps the plain labels keep pace
		// with the taller text fields row by row. Change the two gaps together.
		labelPanel1.setLayout(new GridLayout(5, 0, 0, 7));
		// The blank first cell sits beside the Bottle/Inner Pack/Case/Pallet header row, so the
		// label text starts on the Weight row.
		labelPanel1.add(new JLabel(""));
		labelPanel1.add(new JLabel("Weight (Kg): "));
		labelPanel1.add(new JLabel("Height (cm): "));
		labelPanel1.add(new JLabel("Width  (cm): "));
		labelPanel1.add(new JLabel("Depth  (cm): "));
		
		JPanel panel1 = new JPanel();
		panel1.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		panel1.add(new JLabel("Bottle"));
		JPanel panel2 = new JPanel();
		panel2.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		panel2.add(new JLabel("Inner Pack"));
		JPanel panel3 = new JPanel();
		panel3.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		panel3.add(new JLabel("Case"));
		JPanel panel4 = new JPanel();
		panel4.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		panel4.add(new JLabel("Pallet"));
		
		JPanel labelPanel2 = new JPanel();
		// GridLayout fills cells row by row, so the add order below decides placement. 20
		// components over 5 rows give 4 columns: the header row, then one row each for weight,
		// height, width and depth, with columns in bottle, inner pack, case, pallet order.
		// Reordering the adds moves values under the wrong heading.
		labelPanel2.setLayout(new GridLayout(5, 4, 5, 5));
		labelPanel2.add(panel1);
		labelPanel2.add(panel2);
		labelPanel2.add(panel3);
		labelPanel2.add(panel4);
		labelPanel2.add(bottleWeight);
		labelPanel2.add(innerPackWeight);
		labelPanel2.add(caseWeight);
		labelPanel2.add(palletWeight);
		labelPanel2.add(bottleHeight);
		labelPanel2.add(innerPackHeight);
		labelPanel2.add(caseHeight);
		labelPanel2.add(palletHeight);
		labelPanel2.add(bottleWidth);
		labelPanel2.add(innerPackWidth);
		labelPanel2.add(caseWidth);
		labelPanel2.add(palletWidth);
		labelPanel2.add(bottleDepth);
		labelPanel2.add(innerPackDepth);
		labelPanel2.add(caseDepth);
		labelPanel2.add(palletDepth);
		
		JPanel dataPanel = new JPanel();
		dataPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		dataPanel.add(labelPanel1);
		dataPanel.add(labelPanel2);
		TitledBorder titleBorder = new TitledBorder(" Dimensions ");
		titleBorder.setTitleColor(Params.titleColour);
		titleBorder.setTitleFont(Params.titleFont);
		// Keeps the family and style of Params.titleFont but fixes the size at 12 pt. This must
		// run after setTitleFont, or the derived font would be replaced.
		titleBorder.setTitleFont(titleBorder.getTitleFont().deriveFont(12.0F));
		dataPanel.setBorder(new CompoundBorder(titleBorder, 
	            new EmptyBorder(5, 5, 5, 5)));
		
		// Add the data panel to the packaging panel.
		JPanel packagingPanel = new JPanel();
		packagingPanel.setLayout(new BorderLayout());
		packagingPanel.add(dataPanel, BorderLayout.NORTH);
		// Extra bottom padding gives this panel more height within the packaging layout. The 60,
		// 110 and 130 px used by the panels are tuned values and have to be adjusted if rows are
		// added or removed.
		packagingPanel.setBorder(new EmptyBorder(0, 0, 60, 0));
		return packagingPanel;
	}
	
	/**
	 * Create bottle weight panel.
	 */
	private JPanel bottleWeightPanel() {
		JPanel subPanel1 = new JPanel();
		subPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel1.add(glassWeightBottle);
		subPanel1.add(new JLabel(" g"));
		JPanel subPanel2 = new JPanel();
		subPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel2.add(cardboardWeightBottle);
		subPanel2.add(new JLabel(" g"));
		JPanel subPanel3 = new JPanel();
		subPanel3.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel3.add(metalWeightBottle);
		subPanel3.add(new JLabel(" g"));
		JPanel subPanel4 = new JPanel();
		subPanel4.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel4.add(corkWeightBottle);
		subPanel4.add(new JLabel(" g"));
		JPanel subPanel5 = new JPanel();
		subPanel5.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel5.add(plasticWeightBottle);
		subPanel5.add(new JLabel(" g"));
		JPanel subPanel6 = new JPanel();
		subPanel6.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel6.add(woodWeightBottle);
		subPanel6.add(new JLabel(" g"));
		JPanel subPanel7 = new JPanel();
		subPanel7.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel7.add(steelWeightBottle);
		subPanel7.add(new JLabel(" g"));
		JPanel subPanel8 = new JPanel();
		subPanel8.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel8.add(waxWeightBottle);
		subPanel8.add(new JLabel(" g"));
		JPanel subPanel9 = new JPanel();
		subPanel9.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel9.add(ceramicWeightBottle);
		subPanel9.add(new JLabel(" g"));
		JPanel subPanel10 = new JPanel();
		subPanel10.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel10.add(rubberWeightBottle);
		subPanel10.add(new JLabel(" g"));
		JPanel subPanel11 = new JPanel();
		subPanel11.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel11.add(otherWeightBottle);
		subPanel11.add(new JLabel(" g"));
		JPanel subPanel12 = new JPanel();
		subPanel12.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel12.add(otherWeightBottle2);
		subPanel12.add(new JLabel(" g"));
		JPanel subPanel13 = new JPanel();
		subPanel13.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel13.add(otherWeightBottle3);
		subPanel13.add(new JLabel(" g"));
		
		JPanel labelPanel1 = new JPanel();
		// Ten label rows pair by position with the ten rows of labelPanel2. The fields are matched
		// only by order, so metalWeightBottle sits beside the "Aluminium weight" text. Insert any
		// new label and sub-panel at the same index.
		labelPanel1.setLayout(new GridLayout(10, 0, 0, 7));
		labelPanel1.add(new JLabel("Glass weight: "));
		labelPanel1.add(new JLabel("Paper/Cardboard weight: "));
		labelPanel1.add(new JLabel("Aluminium weight: "));
		labelPanel1.add(new JLabel("Cork weight: "));
		labelPanel1.add(new JLabel("Plastic weight: "));
		labelPanel1.add(new JLabel("Wood weight: "));
		labelPanel1.add(new JLabel("Steel weight: "));
		labelPanel1.add(new JLabel("Wax weight: "));
		labelPanel1.add(new JLabel("Ceramic weight: "));
		labelPanel1.add(new JLabel("Rubber weight: "));
		
		JPanel labelPanel2 = new JPanel();
		// A 3 px gap is used here against 7 px in the label column, because each row is a field
		// and is therefore taller than a label.
		labelPanel2.setLayout(new GridLayout(10, 0, 0, 3));
		labelPanel2.add(subPanel1);
		labelPanel2.add(subPanel2);
		labelPanel2.add(subPanel3);
		labelPanel2.add(subPanel4);
		labelPanel2.add(subPanel5);
		labelPanel2.add(subPanel6);
		labelPanel2.add(subPanel7);
		labelPanel2.add(subPanel8);
		labelPanel2.add(subPanel9);
		labelPanel2.add(subPanel10);
		
		JPanel dataPanel = new JPanel();
		dataPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		dataPanel.add(labelPanel1);
		dataPanel.add(labelPanel2);
		TitledBorder titleBorder = new TitledBorder(" Bottle Packaging Weights ");
		titleBorder.setTitleColor(Params.titleColour);
		titleBorder.setTitleFont(Params.titleFont);
		titleBorder.setTitleFont(titleBorder.getTitleFont().deriveFont(12.0F));
		dataPanel.setBorder(new CompoundBorder(titleBorder,
	            new EmptyBorder(5, 5, 5, 5)));
		
		// Add the data panel to the packaging panel.
		JPanel packagingPanel = new JPanel();
		packagingPanel.setLayout(new BorderLayout());
		packagingPanel.add(dataPanel, BorderLayout.NORTH);
		return packagingPanel;
	}
	
	/**
	 * Create inner pack weight panel.
	 */
	private JPanel innerPackWeightPanel() {
		JPanel subPanel1 = new JPanel();
		subPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel1.add(cardboardWeightInnerPack);
		subPanel1.add(new JLabel(" g"));
		JPanel subPanel2 = new JPanel();
		subPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel2.add(plasticWeightInnerPack);
		subPanel2.add(new JLabel(" g"));
		JPanel subPanel3 = new JPanel();
		subPanel3.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel3.add(woodWeightInnerPack);
		subPanel3.add(new JLabel(" g"));
		JPanel subPanel4 = new JPanel();
		subPanel4.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel4.add(steelWeightInnerPack);
		subPanel4.add(new JLabel(" g"));
		JPanel subPanel5 = new JPanel();
		subPanel5.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel5.add(aluminiumWeightInnerPack);
		subPanel5.add(new JLabel(" g"));
		JPanel subPanel6 = new JPanel();
		subPanel6.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel6.add(otherWeightInnerPack);
		subPanel6.add(new JLabel(" g"));
		JPanel subPanel7 = new JPanel();
		subPanel7.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel7.add(otherWeightInnerPack2);
		subPanel7.add(new JLabel(" g"));
		JPanel subPanel8 = new JPanel();
		subPanel8.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel8.add(otherWeightInnerPack3);
		subPanel8.add(new JLabel(" g"));
		
		JPanel labelPanel1 = new JPanel();
		// The row count, 5, must equal both the number of labels and the number of rows in
		// labelPanel2, or the columns drift out of alignment.
		labelPanel1.setLayout(new GridLayout(5, 0, 0, 7));
		labelPanel1.add(new JLabel("Paper/Cardboard weight: "));
		labelPanel1.add(new JLabel("Plastic weight: "));
		labelPanel1.add(new JLabel("Wood weight: "));
		labelPanel1.add(new JLabel("Steel/tin weight: "));
		labelPanel1.add(new JLabel("Aluminium weight: "));
		
		JPanel labelPanel2 = new JPanel();
		labelPanel2.setLayout(new GridLayout(5, 0, 0, 3));
		labelPanel2.add(subPanel1);
		labelPanel2.add(subPanel2);
		labelPanel2.add(subPanel3);
		labelPanel2.add(subPanel4);
		labelPanel2.add(subPanel5);
		
		JPanel dataPanel = new JPanel();
		dataPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		dataPanel.add(labelPanel1);
		dataPanel.add(labelPanel2);
		TitledBorder titleBorder = new TitledBorder(" Inner Pack Packaging Weights ");
		titleBorder.setTitleColor(Params.titleColour);
		titleBorder.setTitleFont(Params.titleFont);
		titleBorder.setTitleFont(titleBorder.getTitleFont().deriveFont(12.0F));
		dataPanel.setBorder(new CompoundBorder(titleBorder, 
	            new EmptyBorder(5, 5, 5, 5)));
		
		// Add the data panel to the packaging panel.
		JPanel packagingPanel = new JPanel();
		packagingPanel.setLayout(new BorderLayout());
		packagingPanel.add(dataPanel, BorderLayout.NORTH);
		// 110 px of bottom padding for this five-row panel. Like the other paddings, this value is
		// tied to the current row count.
		packagingPanel.setBorder(new EmptyBorder(0, 0, 110, 0));
		return packagingPanel;
	}
	
	/**
	 * Create case weight panel.
	 */
	private JPanel caseWeightPanel() {
		JPanel subPanel1 = new JPanel();
		subPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel1.add(cardboardWeightCase);
		subPanel1.add(new JLabel(" g"));
		JPanel subPanel2 = new JPanel();
		subPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel2.add(plasticWeightCase);
		subPanel2.add(new JLabel(" g"));
		JPanel subPanel3 = new JPanel();
		subPanel3.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel3.add(woodWeightCase);
		subPanel3.add(new JLabel(" g"));
		JPanel subPanel4 = new JPanel();
		subPanel4.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel4.add(cardboardLabelWeightCase);
		subPanel4.add(new JLabel(" g"));
		JPanel subPanel5 = new JPanel();
		subPanel5.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel5.add(otherWeightCase);
		subPanel5.add(new JLabel(" g"));
		JPanel subPanel6 = new JPanel();
		subPanel6.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel6.add(otherWeightCase2);
		subPanel6.add(new JLabel(" g"));
		JPanel subPanel7 = new JPanel();
		subPanel7.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		subPanel7.add(otherWeightCase3);
		subPanel7.add(new JLabel(" g"));
		
		JPanel labelPanel1 = new JPanel();
		// Four rows, matching the four labels and the four rows of labelPanel2. Keep all three
		// counts in step when rows are added.
		labelPanel1.setLayout(new GridLayout(4, 0, 0, 7));
		labelPanel1.add(new JLabel("Paper/Cardboard weight: "));
		labelPanel1.add(new JLabel("Plastic weight: "));
		labelPanel1.add(new JLabel("Wood weight: "));
		labelPanel1.add(new JLabel("Cardboard label weight: "));
		
		JPanel labelPanel2 = new JPanel();
		labelPanel2.setLayout(new GridLayout(4, 0, 0, 3));
		labelPanel2.add(subPanel1);
		labelPanel2.add(subPanel2);
		labelPanel2.add(subPanel3);
		labelPanel2.add(subPanel4);
		
		JPanel dataPanel = new JPanel();
		dataPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		dataPanel.add(labelPanel1);
		dataPanel.add(labelPanel2);
		TitledBorder titleBorder = new TitledBorder(" Case Packaging Weights ");
		titleBorder.setTitleColor(Params.titleColour);
		titleBorder.setTitleFont(Params.titleFont);
		titleBorder.setTitleFont(titleBorder.getTitleFont().deriveFont(12.0F));
		dataPanel.setBorder(new CompoundBorder(titleBorder, 
	            new EmptyBorder(5, 5, 5, 5)));
		
		// Add the data panel to the packaging panel.
		JPanel packagingPanel = new JPanel();
		packagingPanel.setLayout(new BorderLayout());
		packagingPanel.add(dataPanel, BorderLayout.NORTH);
		// Having the fewest rows, this panel gets the largest padding, 130 px.
		packagingPanel.setBorder(new EmptyBorder(0, 0, 130, 0));
		return packagingPanel;
	}

   //Pallet packaging weights sub-panel
   private JPanel otherWeightPanel() {

      JPanel woodWeightOtherPanel = new JPanel();
      woodWeightOtherPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0,0));
      woodWeightOtherPanel.add(woodWeightOther);
      woodWeightOtherPanel.add(new JLabel(" Kg"));

      JPanel plasticWeightOtherPanel = new JPanel();
      plasticWeightOtherPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0,0));
      plasticWeightOtherPanel.add(plasticWeightOther);
      plasticWeightOtherPanel.add(new JLabel(" g"));

      JPanel labelsPanel = new JPanel();
      // The label grid uses a vertical gap of 7 and the field grid a gap of 3. The field rows are
      // taller because each holds a text field, so the larger label gap keeps the label rows in
      // step with the field rows.
      labelsPanel.setLayout(new GridLayout(2,0,0,7));
      labelsPanel.add(new JLabel("Wood weight: "));
      labelsPanel.add(new JLabel("Plastic weight: "));

      JPanel fieldsPanel = new JPanel();
      fieldsPanel.setLayout(new GridLayout(2,0,0,3));
      fieldsPanel.add(woodWeightOtherPanel);
      fieldsPanel.add(plasticWeightOtherPanel);

      JPanel detailsPanel = new JPanel();
      detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5,0));
      detailsPanel.add(labelsPanel);
      detailsPanel.add(fieldsPanel);

      TitledBorder detailsPanelBorder = new TitledBorder(" Pallet Packaging Weights ");
      detailsPanelBorder.setTitleColor(Params.titleColour);
      detailsPanelBorder.setTitleFont(Params.titleFont);
      // This call only changes the size: it takes the Params title font set just above and derives
      // a 12 point version. Removing the line above would make this derive from the border's
      // default font.
      detailsPanelBorder.setTitleFont(detailsPanelBorder.getTitleFont().deriveFont((float) 12.0));
      detailsPanel.setBorder(new CompoundBorder(detailsPanelBorder, new EmptyBorder(5, 5, 5, 5)));

      JPanel otherWeightPanel = new JPanel();
      otherWeightPanel.setLayout(new BorderLayout());
      otherWeightPanel.add(detailsPanel, BorderLayout.NORTH);
      // The 175 pixel empty bottom border pads the panel's height. The details box is pinned to
      // NORTH, so the extra space stays below it.
      otherWeightPanel.setBorder(new EmptyBorder(0,0,175,0));

      return otherWeightPanel;
   }

	/**
	 * Builds the suitability and allergen tab. Each call creates a new lastReviewedDate picker
	 * that replaces the field. It also moves the shared combo boxes into new wrapper panels,
	 * because a Swing component can have only one parent.
	 */
	private JPanel setupAllergenPanel() {
      // Keeps each combo box's natural width but forces its height to 20. The field grids below
      // use a vertical gap of 3 and the label grids a gap of 7, and that difference only lines
      // labels up with fields when every combo has this height.
      vegetarian.setPreferredSize(new Dimension((int) vegetarian.getPreferredSize().getWidth(), 20));
      vegan.setPreferredSize(new Dimension((int) vegan.getPreferredSize().getWidth(), 20));
      coeliac.setPreferredSize(new Dimension((int) coeliac.getPreferredSize().getWidth(), 20));
      lactoseIntolerant.setPreferredSize(new Dimension((int) lactoseIntolerant.getPreferredSize().getWidth(), 20));
      nutAllergy.setPreferredSize(new Dimension((int) nutAllergy.getPreferredSize().getWidth(), 20));
      sesameAllergy.setPreferredSize(new Dimension((int) sesameAllergy.getPreferredSize().getWidth(), 20));
      organic.setPreferredSize(new Dimension((int) organic.getPreferredSize().getWidth(), 20));
      kosher.setPreferredSize(new Dimension((int) kosher.getPreferredSize().getWidth(), 20));
      halal.setPreferredSize(new Dimension((int) halal.getPreferredSize().getWidth(), 20));
      organicallyCertified.setPreferredSize(new Dimension((int) organicallyCertified.getPreferredSize().getWidth(), 20));
      kosherCertified.setPreferredSize(new Dimension((int) kosherCertified.getPreferredSize().getWidth(), 20));
      halalCertified.setPreferredSize(new Dimension((int) halalCertified.getPreferredSize().getWidth(), 20));
      biodynamicallyCertified.setPreferredSize(new Dimension((int) biodynamicallyCertified.getPreferredSize().getWidth(), 20));
      fairtradeCertified.setPreferredSize(new Dimension((int) fairtradeCertified.getPreferredSize().getWidth(), 20));
      gmoCertified.setPreferredSize(new Dimension((int) gmoCertified.getPreferredSize().getWidth(), 20));
      presenceOfGMO.setPreferredSize(new Dimension((int) presenceOfGMO.getPreferredSize().getWidth(), 20));
      presenceOfIrradiation.setPreferredSize(new Dimension((int) presenceOfIrradiation.getPreferredSize().getWidth(), 20));

      containsEgg.setPreferredSize(new Dimension((int) containsEgg.getPreferredSize().getWidth(), 20));
      containsFish.setPreferredSize(new Dimension((int) containsFish.getPreferredSize().getWidth(), 20));
      containsCrustacean.setPreferredSize(new Dimension((int) containsCrustacean.getPreferredSize().getWidth(), 20));
      containsMollusc.setPreferredSize(new Dimension((int) containsMollusc.getPreferredSize().getWidth(), 20));
      containsMilk.setPreferredSize(new Dimension((int) containsMilk.getPreferredSize().getWidth(), 20));
      containsPeanut.setPreferredSize(new Dimension((int) containsPeanut.getPreferredSize().getWidth(), 20));
      containsTreeNut.setPreferredSize(new Dimension((int) containsTreeNut.getPreferredSize().getWidth(), 20));
      containsSesameSeed.setPreferredSize(new Dimension((int) containsSesameSeed.getPreferredSize().getWidth(), 20));
      containsCelery.setPreferredSize(new Dimension((int) containsCelery.getPreferredSize().getWidth(), 20));
      containsMustard.setPreferredSize(new Dimension((int) containsMustard.getPreferredSize().getWidth(), 20));
      containsSoyabeans.setPreferredSize(new Dimension((int) containsSoyabeans.getPreferredSize().getWidth(), 20));
      containsSulphite.setPreferredSize(new Dimension((int) containsSulphite.getPreferredSize().getWidth(), 20));

      containsGluten.setPreferredSize(new Dimension((int) containsGluten.getPreferredSize().getWidth(), 20));
      containsLupin.setPreferredSize(new Dimension((int) containsLupin.getPreferredSize().getWidth(), 20));
      containsWheatRyeBarleyOats.setPreferredSize(new Dimension((int) containsWheatRyeBarleyOats.getPreferredSize().getWidth(), 20));
      containsMaize.setPreferredSize(new Dimension((int) containsMaize.getPreferredSize().getWidth(), 20));

      containsAdditives.setPreferredSize(new Dimension((int) containsAdditives.getPreferredSize().getWidth(), 20));
      containsGMAdditives.setPreferredSize(new Dimension((int) containsGMAdditives.getPreferredSize().getWidth(), 20));
      containsArtificialFlavours.setPreferredSize(new Dimension((int) containsArtificialFlavours.getPreferredSize().getWidth(), 20));
      containsPreservatives.setPreferredSize(new Dimension((int) containsPreservatives.getPreferredSize().getWidth(), 20));
      containsGlutamates.setPreferredSize(new Dimension((int) containsGlutamates.getPreferredSize().getWidth(), 20));
      containsMRM.setPreferredSize(new Dimension((int) containsMRM.getPreferredSize().getWidth(), 20));
      containsGMFoodstuffs.setPreferredSize(new Dimension((int) containsGMFoodstuffs.getPreferredSize().getWidth(), 20));
      containsIrradiatedFoodstuffs.setPreferredSize(new Dimension((int) containsIrradiatedFoodstuffs.getPreferredSize().getWidth(), 20));

      containsPalmOil.setPreferredSize(new Dimension((int) containsPalmOil.getPreferredSize().getWidth(), 20));
      containsAspartame.setPreferredSize(new Dimension((int) containsAspartame.getPreferredSize().getWidth(), 20));
      containsBenzoates.setPreferredSize(new Dimension((int) containsBenzoates.getPreferredSize().getWidth(), 20));
      containsCacao.setPreferredSize(new Dimension((int) containsCacao.getPreferredSize().getWidth(), 20));
      containsCaffeine.setPreferredSize(new Dimension((int) containsCaffeine.getPreferredSize().getWidth(), 20));
      containsEggBasedFiningAgent.setPreferredSize(new Dimension((int) containsEggBasedFiningAgent.getPreferredSize().getWidth(), 20));
      containsGlycyrrhizinicAcid.setPreferredSize(new Dimension((int) containsGlycyrrhizinicAcid.getPreferredSize().getWidth(), 20));
      containsHydrogenatedVegetableOils.setPreferredSize(new Dimension((int) containsHydrogenatedVegetableOils.getPreferredSize().getWidth(), 20));
      containsECCompliantEgg.setPreferredSize(new Dimension((int) containsECCompliantEgg.getPreferredSize().getWidth(), 20));
      containsMilkBasedFiningAgent.setPreferredSize(new Dimension((int) containsMilkBasedFiningAgent.getPreferredSize().getWidth(), 20));
      containsSulphiteAmmoniaCaramel.setPreferredSize(new Dimension((int) containsSulphiteAmmoniaCaramel.getPreferredSize().getWidth(), 20));
      containsTitaniumDioxide.setPreferredSize(new Dimension((int) containsTitaniumDioxide.getPreferredSize().getWidth(), 20));

      contaminationRiskEgg.setPreferredSize(new Dimension((int) contaminationRiskEgg.getPreferredSize().getWidth(), 20));
      contaminationRiskFish.setPreferredSize(new Dimension((int) contaminationRiskFish.getPreferredSize().getWidth(), 20));
      contaminationRiskCrustacean.setPreferredSize(new Dimension((int) contaminationRiskCrustacean.getPreferredSize().getWidth(), 20));
      contaminationRiskMollusc.setPreferredSize(new Dimension((int) contaminationRiskMollusc.getPreferredSize().getWidth(), 20));
      contaminationRiskMilk.setPreferredSize(new Dimension((int) contaminationRiskMilk.getPreferredSize().getWidth(), 20));
      contaminationRiskPeanut.setPreferredSize(new Dimension((int) contaminationRiskPeanut.getPreferredSize().getWidth(), 20));
      contaminationRiskTreeNut.setPreferredSize(new Dimension((int) contaminationRiskTreeNut.getPreferredSize().getWidth(), 20));
      contaminationRiskSesameSeed.setPreferredSize(new Dimension((int) contaminationRiskSesameSeed.getPreferredSize().getWidth(), 20));
      contaminationRiskCelery.setPreferredSize(new Dimension((int) contaminationRiskCelery.getPreferredSize().getWidth(), 20));
      contaminationRiskMustard.setPreferredSize(new Dimension((int) contaminationRiskMustard.getPreferredSize().getWidth(), 20));
      contaminationRiskSoyabeans.setPreferredSize(new Dimension((int) contaminationRiskSoyabeans.getPreferredSize().getWidth(), 20));
      contaminationRiskSulphite.setPreferredSize(new Dimension((int) contaminationRiskSulphite.getPreferredSize().getWidth(), 20));

      contaminationRiskGluten.setPreferredSize(new Dimension((int) contaminationRiskGluten.getPreferredSize().getWidth(), 20));
      contaminationRiskLupin.setPreferredSize(new Dimension((int) contaminationRiskLupin.getPreferredSize().getWidth(), 20));
      contaminationRiskWheatRyeBarleyOats.setPreferredSize(new Dimension((int) contaminationRiskWheatRyeBarleyOats.getPreferredSize().getWidth(), 20));
      contaminationRiskMaize.setPreferredSize(new Dimension((int) contaminationRiskMaize.getPreferredSize().getWidth(), 20));

      contaminationRiskAdditives.setPreferredSize(new Dimension((int) contaminationRiskAdditives.getPreferredSize().getWidth(), 20));
      contaminationRiskGMAdditives.setPreferredSize(new Dimension((int) contaminationRiskGMAdditives.getPreferredSize().getWidth(), 20));
      contaminationRiskArtificialFlavours.setPreferredSize(new Dimension((int) contaminationRiskArtificialFlavours.getPreferredSize().getWidth(), 20));
      contaminationRiskPreservatives.setPreferredSize(new Dimension((int) contaminationRiskPreservatives.getPreferredSize().getWidth(), 20));
      contaminationRiskGlutamates.setPreferredSize(new Dimension((int) contaminationRiskGlutamates.getPreferredSize().getWidth(), 20));
      contaminationRiskMRM.setPreferredSize(new Dimension((int) contaminationRiskMRM.getPreferredSize().getWidth(), 20));
      contaminationRiskGMFoodstuffs.setPreferredSize(new Dimension((int) contaminationRiskGMFoodstuffs.getPreferredSize().getWidth(), 20));
      contaminationRiskIrradiatedFoodstuffs.setPreferredSize(new Dimension((int) contaminationRiskIrradiatedFoodstuffs.getPreferredSize().getWidth(), 20));
      contaminationRiskPalmOil.setPreferredSize(new Dimension((int) contaminationRiskPalmOil.getPreferredSize().getWidth(), 20));

      processedUsingEggBasedFiningAgents.setPreferredSize(new Dimension((int) processedUsingEggBasedFiningAgents.getPreferredSize().getWidth(), 20));
      processedUsingMilkBasedFiningAgents.setPreferredSize(new Dimension((int) processedUsingMilkBasedFiningAgents.getPreferredSize().getWidth(), 20));
      processedUsingFishBasedFiningAgents.setPreferredSize(new Dimension((int) processedUsingFishBasedFiningAgents.getPreferredSize().getWidth(), 20));
      processedUsingPorkBasedFiningAgents.setPreferredSize(new Dimension((int) processedUsingPorkBasedFiningAgents.getPreferredSize().getWidth(), 20));
      processedUsingCrustaceanBasedFiningAgents.setPreferredSize(new Dimension((int) processedUsingCrustaceanBasedFiningAgents.getPreferredSize().getWidth(), 20));

      suitabilityAndAllergensChecked.setPreferredSize(new Dimension((int) suitabilityAndAllergensChecked.getPreferredSize().getWidth(), 20));
      // Subclass of the date picker so that a partly typed date is completed before it is
      // committed.
      lastReviewedDate = new JDatePicker() {

         @Override
         public void commitEdit() {
            // If the user typed no month, the current month from Params is used. Any exception is
            // swallowed, so the commit still goes ahead with whatever fields are set.
            if (!dateModel.isSet(Calendar.MONTH)) {
               try {
                  dateModel.set(Calendar.MONTH, Params.getCurrentDate().get(Calendar.MONTH));
               } catch (Exception ex) {
                  //Do nothing
               }
            }
            // The year gets the same defaulting as the month. With both defaults, typing only a
            // day gives that day in the current month and year.
            if (!dateModel.isSet(Calendar.YEAR)) {
               try {
                  dateModel.set(Calendar.YEAR, Params.getCurrentDate().get(Calendar.YEAR));
               } catch (Exception ex) {
                  //Do nothing
               }
            }
            // The superclass commit must run after the defaults above, so that it sees a date with
            // its month and year filled in.
            super.commitEdit();
         }
      };
      // Unlike the combo boxes, the picker gets a fixed width of 110 as well as a height of 20.
      lastReviewedDate.setPreferredSize(new Dimension(110, 20));
      lastReviewedDate.setEditable(true);

      JPanel suitableLabelsPanel1 = new JPanel();
      // Six label rows match the six combo boxes added to suitableFieldsPanel1, in the same order.
      // Adding a row to one grid without the other breaks the pairing.
      suitableLabelsPanel1.setLayout(new GridLayout(6,0,0,7));
      suitableLabelsPanel1.add(new JLabel("Coeliacs: "));
      suitableLabelsPanel1.add(new JLabel("Lactose intolerants: "));
      suitableLabelsPanel1.add(new JLabel("Nut allergy sufferers: "));
      suitableLabelsPanel1.add(new JLabel("Sesame allergy sufferers: "));
      suitableLabelsPanel1.add(new JLabel("Vegans: "));
      suitableLabelsPanel1.add(new JLabel("Vegetarians: "));

      JPanel suitableLabelsPanel2 = new JPanel();
      // Nine rows, paired in order with suitableFieldsPanel2.
      suitableLabelsPanel2.setLayout(new GridLayout(9,0,0,7));
      suitableLabelsPanel2.add(new JLabel("Biodynamically certified: "));
      suitableLabelsPanel2.add(new JLabel("Fair trade certified: "));
      suitableLabelsPanel2.add(new JLabel("Halal: "));
      suitableLabelsPanel2.add(new JLabel("Halal certified: "));
      suitableLabelsPanel2.add(new JLabel("Kosher: "));
      suitableLabelsPanel2.add(new JLabel("Kosher certified: "));
      suitableLabelsPanel2.add(new JLabel("Organic: "));
      suitableLabelsPanel2.add(new JLabel("Organically certified: "));
      suitableLabelsPanel2.add(new JLabel("GMO certified: "));
      // The 10 pixel right inset separates this label column from its fields, because the
      // enclosing FlowLayout has a horizontal gap of 0.
      suitableLabelsPanel2.setBorder(new EmptyBorder(0, 0,0, 10));

      JPanel suitableLabelsPanel3 = new JPanel();
      // Two rows, paired in order with suitableFieldsPanel3.
      suitableLabelsPanel3.setLayout(new GridLayout(2,0,0,7));
      suitableLabelsPanel3.add(new JLabel("GMOs: "));
      suitableLabelsPanel3.add(new JLabel("Irradiation: "));
      // The 82 pixel right inset pushes this group's field column to the right. The label text
      // here is much shorter than in the other groups.
      suitableLabelsPanel3.setBorder(new EmptyBorder(0,0,0,82));

      JPanel suitableFieldsPanel1 = new JPanel();
      suitableFieldsPanel1.setLayout(new GridLayout(6,0,0,3));
      suitableFieldsPanel1.add(coeliac);
      suitableFieldsPanel1.add(lactoseIntolerant);
      suitableFieldsPanel1.add(nutAllergy);
      suitableFieldsPanel1.add(sesameAllergy);
      suitableFieldsPanel1.add(vegan);
      suitableFieldsPanel1.add(vegetarian);

      JPanel suitableFieldsPanel2 = new JPanel();
      suitableFieldsPanel2.setLayout(new GridLayout(9,0,0,3));
      suitableFieldsPanel2.add(biodynamicallyCertified);
      suitableFieldsPanel2.add(fairtradeCertified);
      suitableFieldsPanel2.add(halal);
      suitableFieldsPanel2.add(halalCertified);
      suitableFieldsPanel2.add(kosher);
      suitableFieldsPanel2.add(kosherCertified);
      suitableFieldsPanel2.add(organic);
      suitableFieldsPanel2.add(organicallyCertified);
      suitableFieldsPanel2.add(gmoCertified);

      JPanel suitableFieldsPanel3 = new JPanel();
      suitableFieldsPanel3.setLayout(new GridLayout(2,0,0,3));
      suitableFieldsPanel3.add(presenceOfGMO);
      suitableFieldsPanel3.add(presenceOfIrradiation);

      JPanel suitableDetailsPanel1 = new JPanel();
      // A horizontal gap of 0 puts the field column directly after the label column. Any spacing
      // comes only from the borders set on the label panels.
      suitableDetailsPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0,0));
      suitableDetailsPanel1.add(suitableLabelsPanel1);
      suitableDetailsPanel1.add(suitableFieldsPanel1);

      JPanel suitableDetailsPanel2 = new JPanel();
      suitableDetailsPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 0,0));
      suitableDetailsPanel2.add(suitableLabelsPanel2);
      suitableDetailsPanel2.add(suitableFieldsPanel2);

      JPanel suitableDetailsPanel3 = new JPanel();
      suitableDetailsPanel3.setLayout(new FlowLayout(FlowLayout.LEFT, 0,0));
      suitableDetailsPanel3.add(suitableLabelsPanel3);
      suitableDetailsPanel3.add(suitableFieldsPanel3);

      JPanel suitablePanel1 = new JPanel();
      suitablePanel1.setLayout(new BorderLayout(0, 5));
      // The question text is at NORTH and the label and field pair at SOUTH, with the 5 pixel
      // vertical gap from the BorderLayout between them.
      suitablePanel1.add(new JLabel("Is this product suitable for:"), BorderLayout.NORTH);
      suitablePanel1.add(suitableDetailsPanel1, BorderLayout.SOUTH);
      suitablePanel1.setBorder(new EmptyBorder(10, 10,0, 10));

      JPanel suitablePanel2 = new JPanel();
      suitablePanel2.setLayout(new BorderLayout(0, 5));
      suitablePanel2.add(new JLabel("Is it:"), BorderLayout.NORTH);
      suitablePanel2.add(suitableDetailsPanel2, BorderLayout.SOUTH);
      suitablePanel2.setBorder(new EmptyBorder(10, 10,0, 10));

      JPanel suitablePanel3 = new JPanel();
      suitablePanel3.setLayout(new BorderLayout(0, 5));
      suitablePanel3.add(new JLabel("Presence of:"), BorderLayout.NORTH);
      suitablePanel3.add(suitableDetailsPanel3, BorderLayout.SOUTH);
      suitablePanel3.setBorder(new EmptyBorder(10, 10,0, 10));

      // The three suitability groups are stacked vertically with 10 pixel struts between them.
      // Each group is wrapped in its own horizontal box.
      Box suitableBox = Box.createVerticalBox();
		Box suitableBox1 = Box.createHorizontalBox();
		Box suitableBox2 = Box.createHorizontalBox();
		Box suitableBox3 = Box.createHorizontalBox();

		suitableBox1.add(suitablePanel1);
		suitableBox2.add(suitablePanel2);
		suitableBox3.add(suitablePanel3);

      suitableBox.add(suitableBox1);
      suitableBox.add(Box.createVerticalStrut(10));
      suitableBox.add(suitableBox2);
      suitableBox.add(Box.createVerticalStrut(10));
      suitableBox.add(suitableBox3);

      JPanel suitablePanel = new JPanel();
      suitablePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0,0));
      suitablePanel.add(suitableBox);
      // The 120 pixel empty bottom border adds space below the suitability column.
      suitablePanel.setBorder(new EmptyBorder(0, 0,120, 0));


      //Product allergen panel
      JPanel containsEggPanel = new JPanel();
      // Each combo box gets its own centred FlowLayout wrapper. This keeps the combo box at its
      // preferred size in the middle of its GridLayout cell, instead of being stretched to fill
      // the cell.
      containsEggPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      containsEggPanel.add(containsEgg);

      JPanel containsFishPanel = new JPanel();
      containsFishPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      containsFishPanel.add(containsFish);

      JPanel containsCrustaceanPanel = new JPanel();
      containsCrustaceanPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      containsCrustaceanPanel.add(containsCrustacean);

      JPanel containsMolluscPanel = new JPanel();
      containsMolluscPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      containsMolluscPanel.add(containsMollusc);

      JPanel containsMilkPanel = new JPanel();
      containsMilkPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      containsMilkPanel.add(containsMilk);

      JPanel containsPeanutPanel = new JPanel();
      containsPeanutPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      containsPeanutPanel.add(containsPeanut);

      JPanel containsTreeNutPanel = new JPanel();
      containsTreeNutPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      containsTreeNutPanel.add(containsTreeNut);

      JPanel containsSesameSeedPanel = new JPanel();
      containsSesameSeedPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      containsSesameSeedPanel.add(containsSesameSeed);

      JPanel containsCeleryPanel = new JPanel();
      containsCeleryPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      containsCeleryPanel.add(containsCelery);

      JPanel containsMustardPanel = new JPanel();
      containsMustardPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      containsMustardPanel.add(containsMustard);

      JPanel containsSoyabeansPanel = new JPanel();
      containsSoyabeansPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      containsSoyabeansPanel.add(containsSoyabeans);

      JPanel containsSulphitePanel = new JPanel();
      containsSulphitePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      containsSulphitePanel.add(containsSulphite);

      JPanel containsGlutenPanel = new JPanel();
      containsGlutenPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      containsGlutenPanel.add(containsGluten);

      JPanel containsLupinPanel = new JPanel();
      containsLupinPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      containsLupinPanel.add(containsLupin);

      JPanel containsWheatRyeBarleyOatsPanel = new JPanel();
      containsWheatRyeBarleyOatsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      containsWheatRyeBarleyOatsPanel.add(containsWheatRyeBarleyOats);

      JPanel containsMaizePanel = new JPanel();
      containsMaizePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      containsMaizePanel.add(containsMaize);

      JPanel containsAdditivesPanel = new JPanel();
      containsAdditivesPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      containsAdditivesPanel.add(containsAdditives);

      JPanel containsGMAdditivesPanel = new JPanel();
      containsGMAdditivesPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      containsGMAdditivesPanel.add(containsGMAdditives);

      JPanel containsArtificialFlavoursPanel = new JPanel();
      containsArtificialFlavoursPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      containsArtificialFlavoursPanel.add(containsArtificialFlavours);

      JPanel containsPreservativesPanel = new JPanel();
      containsPreservativesPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      containsPreservativesPanel.add(containsPreservatives);

      JPanel containsGlutamatesPanel = new JPanel();
      containsGlutamatesPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      containsGlutamatesPanel.add(containsGlutamates);

      JPanel containsMRMPanel = new JPanel();
      containsMRMPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      containsMRMPanel.add(containsMRM);

      JPanel containsGMFoodstuffsPanel = new JPanel();
      containsGMFoodstuffsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      containsGMFoodstuffsPanel.add(containsGMFoodstuffs);

      JPanel containsIrradiatedFoodstuffsPanel = new JPanel();
      containsIrradiatedFoodstuffsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      containsIrradiatedFoodstuffsPanel.add(containsIrradiatedFoodstuffs);

      JPanel containsPalmOilPanel = new JPanel();
      containsPalmOilPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      containsPalmOilPanel.add(containsPalmOil);

      JPanel containsAspartamePanel = new JPanel();
      containsAspartamePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      containsAspartamePanel.add(containsAspartame);

      JPanel containsBenzoatesPanel = new JPanel();
      containsBenzoatesPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      containsBenzoatesPanel.add(containsBenzoates);

      JPanel containsCacaoPanel = new JPanel();
      containsCacaoPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      containsCacaoPanel.add(containsCacao);

      JPanel containsCaffeinePanel = new JPanel();
      containsCaffeinePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      containsCaffeinePanel.add(containsCaffeine);

      JPanel containsEggBasedFiningAgentPanel = new JPanel();
      containsEggBasedFiningAgentPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      containsEggBasedFiningAgentPanel.add(containsEggBasedFiningAgent);

      JPanel containsGlycyrrhizinicAcidPanel = new JPanel();
      containsGlycyrrhizinicAcidPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      containsGlycyrrhizinicAcidPanel.add(containsGlycyrrhizinicAcid);

      JPanel containsHydrogenatedVegetableOilsPanel = new JPanel();
      containsHydrogenatedVegetableOilsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      containsHydrogenatedVegetableOilsPanel.add(containsHydrogenatedVegetableOils);

      JPanel containsECCompliantEggPanel = new JPanel();
      containsECCompliantEggPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      containsECCompliantEggPanel.add(containsECCompliantEgg);

      JPanel containsMilkBasedFiningAgentPanel = new JPanel();
      containsMilkBasedFiningAgentPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      containsMilkBasedFiningAgentPanel.add(containsMilkBasedFiningAgent);

      JPanel containsSulphiteAmmoniaCaramelPanel = new JPanel();
      containsSulphiteAmmoniaCaramelPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      containsSulphiteAmmoniaCaramelPanel.add(containsSulphiteAmmoniaCaramel);

      JPanel containsTitaniumDioxidePanel = new JPanel();
      containsTitaniumDioxidePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      containsTitaniumDioxidePanel.add(containsTitaniumDioxide);

      JPanel contaminationRiskEggPanel = new JPanel();
      contaminationRiskEggPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      contaminationRiskEggPanel.add(contaminationRiskEgg);

      JPanel contaminationRiskFishPanel = new JPanel();
      contaminationRiskFishPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      contaminationRiskFishPanel.add(contaminationRiskFish);

      JPanel contaminationRiskCrustaceanPanel = new JPanel();
      contaminationRiskCrustaceanPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      contaminationRiskCrustaceanPanel.add(contaminationRiskCrustacean);

      JPanel contaminationRiskMolluscPanel = new JPanel();
      contaminationRiskMolluscPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      contaminationRiskMolluscPanel.add(contaminationRiskMollusc);

      JPanel contaminationRiskMilkPanel = new JPanel();
      contaminationRiskMilkPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      contaminationRiskMilkPanel.add(contaminationRiskMilk);

      JPanel contaminationRiskPeanutPanel = new JPanel();
      contaminationRiskPeanutPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      contaminationRiskPeanutPanel.add(contaminationRiskPeanut);

      JPanel contaminationRiskTreeNutPanel = new JPanel();
      contaminationRiskTreeNutPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      contaminationRiskTreeNutPanel.add(contaminationRiskTreeNut);

      JPanel contaminationRiskSesameSeedPanel = new JPanel();
      contaminationRiskSesameSeedPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      contaminationRiskSesameSeedPanel.add(contaminationRiskSesameSeed);

      JPanel contaminationRiskCeleryPanel = new JPanel();
      contaminationRiskCeleryPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      contaminationRiskCeleryPanel.add(contaminationRiskCelery);

      JPanel contaminationRiskMustardPanel = new JPanel();
      contaminationRiskMustardPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      contaminationRiskMustardPanel.add(contaminationRiskMustard);

      JPanel contaminationRiskSoyabeansPanel = new JPanel();
      contaminationRiskSoyabeansPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      contaminationRiskSoyabeansPanel.add(contaminationRiskSoyabeans);

      JPanel contaminationRiskSulphitePanel = new JPanel();
      contaminationRiskSulphitePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      contaminationRiskSulphitePanel.add(contaminationRiskSulphite);

      JPanel contaminationRiskGlutenPanel = new JPanel();
      contaminationRiskGlutenPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      contaminationRiskGlutenPanel.add(contaminationRiskGluten);

      JPanel contaminationRiskLupinPanel = new JPanel();
      contaminationRiskLupinPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      contaminationRiskLupinPanel.add(contaminationRiskLupin);

      JPanel contaminationRiskWheatRyeBarleyOatsPanel = new JPanel();
      contaminationRiskWheatRyeBarleyOatsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      contaminationRiskWheatRyeBarleyOatsPanel.add(contaminationRiskWheatRyeBarleyOats);

      JPanel contaminationRiskMaizePanel = new JPanel();
      contaminationRiskMaizePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      contaminationRiskMaizePanel.add(contaminationRiskMaize);

      JPanel contaminationRiskAdditivesPanel = new JPanel();
      contaminationRiskAdditivesPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      contaminationRiskAdditivesPanel.add(contaminationRiskAdditives);

      JPanel contaminationRiskGMAdditivesPanel = new JPanel();
      contaminationRiskGMAdditivesPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      contaminationRiskGMAdditivesPanel.add(contaminationRiskGMAdditives);

      JPanel contaminationRiskArtificialFlavoursPanel = new JPanel();
      contaminationRiskArtificialFlavoursPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      contaminationRiskArtificialFlavoursPanel.add(contaminationRiskArtificialFlavours);

      JPanel contaminationRiskPreservativesPanel = new JPanel();
      contaminationRiskPreservativesPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      contaminationRiskPreservativesPanel.add(contaminationRiskPreservatives);

      JPanel contaminationRiskGlutamatesPanel = new JPanel();
      contaminationRiskGlutamatesPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      contaminationRiskGlutamatesPanel.add(contaminationRiskGlutamates);

      JPanel contaminationRiskMRMPanel = new JPanel();
      contaminationRiskMRMPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      contaminationRiskMRMPanel.add(contaminationRiskMRM);

      JPanel contaminationRiskGMFoodstuffsPanel = new JPanel();
      contaminationRiskGMFoodstuffsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      contaminationRiskGMFoodstuffsPanel.add(contaminationRiskGMFoodstuffs);

      JPanel contaminationRiskIrradiatedFoodstuffsPanel = new JPanel();
      contaminationRiskIrradiatedFoodstuffsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      contaminationRiskIrradiatedFoodstuffsPanel.add(contaminationRiskIrradiatedFoodstuffs);

      JPanel contaminationRiskPalmOilPanel = new JPanel();
      contaminationRiskPalmOilPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      contaminationRiskPalmOilPanel.add(contaminationRiskPalmOil);

      JPanel processedUsingEggBasedFiningAgentsPanel = new JPanel();
      processedUsingEggBasedFiningAgentsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      processedUsingEggBasedFiningAgentsPanel.add(processedUsingEggBasedFiningAgents);

      JPanel processedUsingMilkBasedFiningAgentsPanel = new JPanel();
      processedUsingMilkBasedFiningAgentsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      processedUsingMilkBasedFiningAgentsPanel.add(processedUsingMilkBasedFiningAgents);

      JPanel processedUsingFishBasedFiningAgentsPanel = new JPanel();
      processedUsingFishBasedFiningAgentsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      processedUsingFishBasedFiningAgentsPanel.add(processedUsingFishBasedFiningAgents);

      JPanel processedUsingPorkBasedFiningAgentsPanel = new JPanel();
      processedUsingPorkBasedFiningAgentsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      processedUsingPorkBasedFiningAgentsPanel.add(processedUsingPorkBasedFiningAgents);

      JPanel processedUsingCrustaceanBasedFiningAgentsPanel = new JPanel();
      processedUsingCrustaceanBasedFiningAgentsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      processedUsingCrustaceanBasedFiningAgentsPanel.add(processedUsingCrustaceanBasedFiningAgents);

      JPanel suitabilityAndAllergensCheckedPanel = new JPanel();
      suitabilityAndAllergensCheckedPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      suitabilityAndAllergensCheckedPanel.add(new JLabel("Suitability, Allergens & Other Checked?: "));
      suitabilityAndAllergensCheckedPanel.add(suitabilityAndAllergensChecked);

      JPanel lastReviewedDatePanel = new JPanel();
      lastReviewedDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      lastReviewedDatePanel.add(new JLabel("Last reviewed: "));
      lastReviewedDatePanel.add(lastReviewedDate);
      lastReviewedDatePanel.setBorder(new EmptyBorder(5, 10,0, 0));

      // There are two copies of each column heading because a component can sit in only one
      // container, and both allergen grids need their own "Contains" header.
      JPanel containsLabelPanel1 = new JPanel();
      containsLabelPanel1.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      containsLabelPanel1.add(new JLabel("<html><small>Contains</small></html>"));

      JPanel containsLabelPanel2 = new JPanel();
      containsLabelPanel2.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      containsLabelPanel2.add(new JLabel("<html><small>Contains</small></html>"));

      // There are two copies of the contamination heading for the same reason. In the vertical
      // layout only contaminationLabelPanel1 is used.
      JPanel contaminationLabelPanel1 = new JPanel();
      contaminationLabelPanel1.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      contaminationLabelPanel1.add(new JLabel("<html><small>Contamination</small></html>"));

      JPanel contaminationLabelPanel2 = new JPanel();
      contaminationLabelPanel2.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
      contaminationLabelPanel2.add(new JLabel("<html><small>Contamination</small></html>"));

      JPanel allergenDetailsPanel = new JPanel();
      allergenDetailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0,0));

      // Horizontal layout: two blocks, each with a label column and a two-column grid holding the
      // contains and contamination answers side by side.
      if (layout == 0) {

         JPanel allergenLabelsPanel1 = new JPanel();
         // Thirteen rows: one blank to sit beside the Contains and Contamination headings, then
         // twelve allergens. The order must match allergenDetailsPanel1 row for row.
         allergenLabelsPanel1.setLayout(new GridLayout(13,0,0,7));
         allergenLabelsPanel1.add(new JLabel(""));
         allergenLabelsPanel1.add(new JLabel("Egg or egg derivatives "));
         allergenLabelsPanel1.add(new JLabel("Fish or fish derivatives "));
         allergenLabelsPanel1.add(new JLabel("Crustacean or derivatives "));
         allergenLabelsPanel1.add(new JLabel("Mollusc or derivatives "));
         allergenLabelsPanel1.add(new JLabel("Milk or milk derivatives "));
         allergenLabelsPanel1.add(new JLabel("Peanuts/Groundnuts or derivatives "));
         allergenLabelsPanel1.add(new JLabel("Tree Nuts or derivatives "));
         allergenLabelsPanel1.add(new JLabel("Sesame Seed or derivatives "));
         allergenLabelsPanel1.add(new JLabel("Celery / Celeriac or derivatives "));
         allergenLabelsPanel1.add(new JLabel("Mustard or derivatives "));
         allergenLabelsPanel1.add(new JLabel("Soyabeans or derivatives "));
         allergenLabelsPanel1.add(new JLabel("Sulphite (declare if > 10mg/kg) "));

         JPanel allergenLabelsPanel2 = new JPanel();
         // Thirteen rows with a blank first row, matched row for row to allergenDetailsPanel2.
         allergenLabelsPanel2.setLayout(new GridLayout(13,0,0,7));
         allergenLabelsPanel2.add(new JLabel(""));
         allergenLabelsPanel2.add(new JLabel("Cereals containing gluten "));
         allergenLabelsPanel2.add(new JLabel("Lupin or derivatives "));
         allergenLabelsPanel2.add(new JLabel("Wheat, rye, barley, oats and derivatives "));
         allergenLabelsPanel2.add(new JLabel("Maize and maize derivatives "));
         allergenLabelsPanel2.add(new JLabel("Additives "));
         allergenLabelsPanel2.add(new JLabel("GM additives/flavourings (including carriers) "));
         allergenLabelsPanel2.add(new JLabel("Artificial flavours "));
         allergenLabelsPanel2.add(new JLabel("Preservatives "));
         allergenLabelsPanel2.add(new JLabel("Added glutamates "));
         allergenLabelsPanel2.add(new JLabel("MRM "));
         allergenLabelsPanel2.add(new JLabel("Declarable GM foodstuffs "));
         allergenLabelsPanel2.add(new JLabel("Irradiated foodstuffs "));

         JPanel allergenDetailsPanel1 = new JPanel();
         // A 13 by 2 grid fills row by row. Each consecutive pair of adds forms one row: a
         // contains answer, then the contamination answer for the same allergen. There are 26
         // cells in all: the heading pair plus twelve allergen pairs.
         allergenDetailsPanel1.setLayout(new GridLayout(13,2,0,3));
         allergenDetailsPanel1.add(containsLabelPanel1);
         allergenDetailsPanel1.add(contaminationLabelPanel1);
         allergenDetailsPanel1.add(containsEggPanel);
         allergenDetailsPanel1.add(contaminationRiskEggPanel);
         allergenDetailsPanel1.add(containsFishPanel);
         allergenDetailsPanel1.add(contaminationRiskFishPanel);
         allergenDetailsPanel1.add(containsCrustaceanPanel);
         allergenDetailsPanel1.add(contaminationRiskCrustaceanPanel);
         allergenDetailsPanel1.add(containsMolluscPanel);
         allergenDetailsPanel1.add(contaminationRiskMolluscPanel);
         allergenDetailsPanel1.add(containsMilkPanel);
         allergenDetailsPanel1.add(contaminationRiskMilkPanel);
         allergenDetailsPanel1.add(containsPeanutPanel);
         allergenDetailsPanel1.add(contaminationRiskPeanutPanel);
         allergenDetailsPanel1.add(containsTreeNutPanel);
         allergenDetailsPanel1.add(contaminationRiskTreeNutPanel);
         allergenDetailsPanel1.add(containsSesameSeedPanel);
         allergenDetailsPanel1.add(contaminationRiskSesameSeedPanel);
         allergenDetailsPanel1.add(containsCeleryPanel);
         allergenDetailsPanel1.add(contaminationRiskCeleryPanel);
         allergenDetailsPanel1.add(containsMustardPanel);
         allergenDetailsPanel1.add(contaminationRiskMustardPanel);
         allergenDetailsPanel1.add(containsSoyabeansPanel);
         allergenDetailsPanel1.add(contaminationRiskSoyabeansPanel);
         allergenDetailsPanel1.add(containsSulphitePanel);
         allergenDetailsPanel1.add(contaminationRiskSulphitePanel);

         JPanel allergenDetailsPanel2 = new JPanel();
         // A 13 by 2 grid using the same contains then contamination pairing. There are 26 cells:
         // the heading pair plus twelve rows.
         allergenDetailsPanel2.setLayout(new GridLayout(13,2,0,3));
         allergenDetailsPanel2.add(containsLabelPanel2);
         allergenDetailsPanel2.add(contaminationLabelPanel2);
         allergenDetailsPanel2.add(containsGlutenPanel);
         allergenDetailsPanel2.add(contaminationRiskGlutenPanel);
         allergenDetailsPanel2.add(containsLupinPanel);
         allergenDetailsPanel2.add(contaminationRiskLupinPanel);
         allergenDetailsPanel2.add(containsWheatRyeBarleyOatsPanel);
         allergenDetailsPanel2.add(contaminationRiskWheatRyeBarleyOatsPanel);
         allergenDetailsPanel2.add(containsMaizePanel);
         allergenDetailsPanel2.add(contaminationRiskMaizePanel);
         allergenDetailsPanel2.add(containsAdditivesPanel);
         allergenDetailsPanel2.add(contaminationRiskAdditivesPanel);
         allergenDetailsPanel2.add(containsGMAdditivesPanel);
         allergenDetailsPanel2.add(contaminationRiskGMAdditivesPanel);
         allergenDetailsPanel2.add(containsArtificialFlavoursPanel);
         allergenDetailsPanel2.add(contaminationRiskArtificialFlavoursPanel);
         allergenDetailsPanel2.add(containsPreservativesPanel);
         allergenDetailsPanel2.add(contaminationRiskPreservativesPanel);
         allergenDetailsPanel2.add(containsGlutamatesPanel);
         allergenDetailsPanel2.add(contaminationRiskGlutamatesPanel);
         allergenDetailsPanel2.add(containsMRMPanel);
         allergenDetailsPanel2.add(contaminationRiskMRMPanel);
         allergenDetailsPanel2.add(containsGMFoodstuffsPanel);
         allergenDetailsPanel2.add(contaminationRiskGMFoodstuffsPanel);
         allergenDetailsPanel2.add(containsIrradiatedFoodstuffsPanel);
         allergenDetailsPanel2.add(contaminationRiskIrradiatedFoodstuffsPanel);

   		allergenDetailsPanel.add(allergenLabelsPanel1);
   		allergenDetailsPanel.add(allergenDetailsPanel1);
   		// A label of spaces acts as a horizontal spacer between the two column groups, because
   		// allergenDetailsPanel has a horizontal gap of 0.
   		allergenDetailsPanel.add(new JLabel("          "));
   		allergenDetailsPanel.add(allergenLabelsPanel2);
   		allergenDetailsPanel.add(allergenDetailsPanel2);

      } else if (layout == 1) {

         JPanel allergenLabelsPanel1 = new JPanel();
         // There are 23 rows in all: one blank beside the heading, fourteen allergens, then eight
         // blanks. The blanks give this grid the same row count, and so the same row pitch, as the
         // 23 row grids beside it.
         allergenLabelsPanel1.setLayout(new GridLayout(23,0,0,7));
         allergenLabelsPanel1.add(new JLabel(""));
         allergenLabelsPanel1.add(new JLabel("Celery"));
         allergenLabelsPanel1.add(new JLabel("Cereals containing gluten"));
         allergenLabelsPanel1.add(new JLabel("Crustaceans"));
         allergenLabelsPanel1.add(new JLabel("Eggs"));
         allergenLabelsPanel1.add(new JLabel("Fish"));
         allergenLabelsPanel1.add(new JLabel("Lupin"));
         allergenLabelsPanel1.add(new JLabel("Milk"));
         allergenLabelsPanel1.add(new JLabel("Molluscs"));
         allergenLabelsPanel1.add(new JLabel("Mustard"));
         allergenLabelsPanel1.add(new JLabel("Peanuts"));
         allergenLabelsPanel1.add(new JLabel("Sesame seeds"));
         allergenLabelsPanel1.add(new JLabel("Soybeans"));
         allergenLabelsPanel1.add(new JLabel("Sulphur dioxide and sulphites (>10mg/kg)"));
         allergenLabelsPanel1.add(new JLabel("Tree Nuts"));
         allergenLabelsPanel1.add(new JLabel(""));
         allergenLabelsPanel1.add(new JLabel(""));
         allergenLabelsPanel1.add(new JLabel(""));
         allergenLabelsPanel1.add(new JLabel(""));
         allergenLabelsPanel1.add(new JLabel(""));
         allergenLabelsPanel1.add(new JLabel(""));
         allergenLabelsPanel1.add(new JLabel(""));
         allergenLabelsPanel1.add(new JLabel(""));

         JPanel allergenLabelsPanel2 = new JPanel();
         // One blank heading row plus 22 labels gives 23 rows with no padding. Each label's
         // position must match containsXxx in allergenDetailsPanel2.
         allergenLabelsPanel2.setLayout(new GridLayout(23,0,0,7));
         allergenLabelsPanel2.add(new JLabel(""));
         allergenLabelsPanel2.add(new JLabel("Added glutamates "));
         allergenLabelsPanel2.add(new JLabel("Additives "));
         allergenLabelsPanel2.add(new JLabel("Artificial flavours "));
         allergenLabelsPanel2.add(new JLabel("Aspartame "));
         allergenLabelsPanel2.add(new JLabel("Benzoates "));
         allergenLabelsPanel2.add(new JLabel("Cacao "));
         allergenLabelsPanel2.add(new JLabel("Caffeine "));
         allergenLabelsPanel2.add(new JLabel("Declarable GM foodstuffs "));
         allergenLabelsPanel2.add(new JLabel("Egg based fining agent >0.25mg/l in final product "));
         allergenLabelsPanel2.add(new JLabel("Glycyrrhizinic Acid or its Ammonium Salt "));
         allergenLabelsPanel2.add(new JLabel("GM additives/flavourings (including carriers) "));
         allergenLabelsPanel2.add(new JLabel("Hydrogenated Vegetable Oils "));
         allergenLabelsPanel2.add(new JLabel("If egg is present is it EC Compliant "));
         allergenLabelsPanel2.add(new JLabel("Irradiated foodstuffs "));
         allergenLabelsPanel2.add(new JLabel("Maize and maize derivatives "));
         allergenLabelsPanel2.add(new JLabel("Milk based fining agent >0.25mg/l in final product "));
         allergenLabelsPanel2.add(new JLabel("MRM "));
         allergenLabelsPanel2.add(new JLabel("Palm oil "));
         allergenLabelsPanel2.add(new JLabel("Preservatives "));
         allergenLabelsPanel2.add(new JLabel("Sulphite Ammonia Caramel - E150(d) "));
         allergenLabelsPanel2.add(new JLabel("Titanium Dioxide - E171 "));
         allergenLabelsPanel2.add(new JLabel("Wheat, rye, barley, oats and derivatives"));

         JPanel allergenLabelsPanel3 = new JPanel();
         allergenLabelsPanel3.setLayout(new GridLayout(23,0,0,7));
         // There is no blank heading row here, so the first fining-agent label sits level with the
         // heading row of the other groups. Five labels plus eighteen blanks give 23 rows.
         allergenLabelsPanel3.add(new JLabel("Egg based fining agents: "));
         allergenLabelsPanel3.add(new JLabel("Milk based fining agents: "));
         allergenLabelsPanel3.add(new JLabel("Fish based fining agents: "));
         allergenLabelsPanel3.add(new JLabel("Pork based fining agents: "));
         allergenLabelsPanel3.add(new JLabel("Crustacean based fining agents: "));
         allergenLabelsPanel3.add(new JLabel(""));
         allergenLabelsPanel3.add(new JLabel(""));
         allergenLabelsPanel3.add(new JLabel(""));
         allergenLabelsPanel3.add(new JLabel(""));
         allergenLabelsPanel3.add(new JLabel(""));
         allergenLabelsPanel3.add(new JLabel(""));
         allergenLabelsPanel3.add(new JLabel(""));
         allergenLabelsPanel3.add(new JLabel(""));
         allergenLabelsPanel3.add(new JLabel(""));
         allergenLabelsPanel3.add(new JLabel(""));
         allergenLabelsPanel3.add(new JLabel(""));
         allergenLabelsPanel3.add(new JLabel(""));
         allergenLabelsPanel3.add(new JLabel(""));
         allergenLabelsPanel3.add(new JLabel(""));
         allergenLabelsPanel3.add(new JLabel(""));
         allergenLabelsPanel3.add(new JLabel(""));
         allergenLabelsPanel3.add(new JLabel(""));
         allergenLabelsPanel3.add(new JLabel(""));

         JPanel allergenDetailsPanel1 = new JPanel();
         // A 23 by 2 grid with 46 cells. That is the heading pair, fourteen contains and
         // contamination pairs, and sixteen empty labels to fill the remaining eight rows. Every
         // row that is not filled with a pair must be padded with two cells.
         allergenDetailsPanel1.setLayout(new GridLayout(23,2,0,3));
         allergenDetailsPanel1.add(containsLabelPanel1);
         allergenDetailsPanel1.add(contaminationLabelPanel1);
         allergenDetailsPanel1.add(containsCeleryPanel);
         allergenDetailsPanel1.add(contaminationRiskCeleryPanel);
         allergenDetailsPanel1.add(containsGlutenPanel);
         allergenDetailsPanel1.add(contaminationRiskGlutenPanel);
         allergenDetailsPanel1.add(containsCrustaceanPanel);
         allergenDetailsPanel1.add(contaminationRiskCrustaceanPanel);
         allergenDetailsPanel1.add(containsEggPanel);
         allergenDetailsPanel1.add(contaminationRiskEggPanel);
         allergenDetailsPanel1.add(containsFishPanel);
         allergenDetailsPanel1.add(contaminationRiskFishPanel);
         allergenDetailsPanel1.add(containsLupinPanel);
         allergenDetailsPanel1.add(contaminationRiskLupinPanel);
         allergenDetailsPanel1.add(containsMilkPanel);
         allergenDetailsPanel1.add(contaminationRiskMilkPanel);
         allergenDetailsPanel1.add(containsMolluscPanel);
         allergenDetailsPanel1.add(contaminationRiskMolluscPanel);
         allergenDetailsPanel1.add(containsMustardPanel);
         allergenDetailsPanel1.add(contaminationRiskMustardPanel);
         allergenDetailsPanel1.add(containsPeanutPanel);
         allergenDetailsPanel1.add(contaminationRiskPeanutPanel);
         allergenDetailsPanel1.add(containsSesameSeedPanel);
         allergenDetailsPanel1.add(contaminationRiskSesameSeedPanel);
         allergenDetailsPanel1.add(containsSoyabeansPanel);
         allergenDetailsPanel1.add(contaminationRiskSoyabeansPanel);
         allergenDetailsPanel1.add(containsSulphitePanel);
         allergenDetailsPanel1.add(contaminationRiskSulphitePanel);
         allergenDetailsPanel1.add(containsTreeNutPanel);
         allergenDetailsPanel1.add(contaminationRiskTreeNutPanel);
         allergenDetailsPanel1.add(new JLabel());
         allergenDetailsPanel1.add(new JLabel());
         allergenDetailsPanel1.add(new JLabel());
         allergenDetailsPanel1.add(new JLabel());
         allergenDetailsPanel1.add(new JLabel());
         allergenDetailsPanel1.add(new JLabel());
         allergenDetailsPanel1.add(new JLabel());
         allergenDetailsPanel1.add(new JLabel());
         allergenDetailsPanel1.add(new JLabel());
         allergenDetailsPanel1.add(new JLabel());
         allergenDetailsPanel1.add(new JLabel());
         allergenDetailsPanel1.add(new JLabel());
         allergenDetailsPanel1.add(new JLabel());
         allergenDetailsPanel1.add(new JLabel());
         allergenDetailsPanel1.add(new JLabel());
         allergenDetailsPanel1.add(new JLabel());

         JPanel allergenDetailsPanel2 = new JPanel();
         // A single column of 23 rows: the heading plus 22 contains answers. This group has no
         // contamination column.
         allergenDetailsPanel2.setLayout(new GridLayout(23,1,0,3));
         allergenDetailsPanel2.add(containsLabelPanel2);
         allergenDetailsPanel2.add(containsGlutamatesPanel);
         allergenDetailsPanel2.add(containsAdditivesPanel);
         allergenDetailsPanel2.add(containsArtificialFlavoursPanel);
         allergenDetailsPanel2.add(containsAspartamePanel);
         allergenDetailsPanel2.add(containsBenzoatesPanel);
         allergenDetailsPanel2.add(containsCacaoPanel);
         allergenDetailsPanel2.add(containsCaffeinePanel);
         allergenDetailsPanel2.add(containsGMFoodstuffsPanel);
         allergenDetailsPanel2.add(containsEggBasedFiningAgentPanel);
         allergenDetailsPanel2.add(containsGlycyrrhizinicAcidPanel);
         allergenDetailsPanel2.add(containsGMAdditivesPanel);
         allergenDetailsPanel2.add(containsHydrogenatedVegetableOilsPanel);
         allergenDetailsPanel2.add(containsECCompliantEggPanel);
         allergenDetailsPanel2.add(containsIrradiatedFoodstuffsPanel);
         allergenDetailsPanel2.add(containsMaizePanel);
         allergenDetailsPanel2.add(containsMilkBasedFiningAgentPanel);
         allergenDetailsPanel2.add(containsMRMPanel);
         allergenDetailsPanel2.add(containsPalmOilPanel);
         allergenDetailsPanel2.add(containsPreservativesPanel);
         allergenDetailsPanel2.add(containsSulphiteAmmoniaCaramelPanel);
         allergenDetailsPanel2.add(containsTitaniumDioxidePanel);
         allergenDetailsPanel2.add(containsWheatRyeBarleyOatsPanel);

         JPanel allergenDetailsPanel3 = new JPanel();
         // Five processed-using answers plus eighteen empty labels make 23 rows, matched to
         // allergenLabelsPanel3.
         allergenDetailsPanel3.setLayout(new GridLayout(23,0,0,3));
         allergenDetailsPanel3.add(processedUsingEggBasedFiningAgentsPanel);
         allergenDetailsPanel3.add(processedUsingMilkBasedFiningAgentsPanel);
         allergenDetailsPanel3.add(processedUsingFishBasedFiningAgentsPanel);
         allergenDetailsPanel3.add(processedUsingPorkBasedFiningAgentsPanel);
         allergenDetailsPanel3.add(processedUsingCrustaceanBasedFiningAgentsPanel);
         allergenDetailsPanel3.add(new JLabel());
         allergenDetailsPanel3.add(new JLabel());
         allergenDetailsPanel3.add(new JLabel());
         allergenDetailsPanel3.add(new JLabel());
         allergenDetailsPanel3.add(new JLabel());
         allergenDetailsPanel3.add(new JLabel());
         allergenDetailsPanel3.add(new JLabel());
         allergenDetailsPanel3.add(new JLabel());
         allergenDetailsPanel3.add(new JLabel());
         allergenDetailsPanel3.add(new JLabel());
         allergenDetailsPanel3.add(new JLabel());
         allergenDetailsPanel3.add(new JLabel());
         allergenDetailsPanel3.add(new JLabel());
         allergenDetailsPanel3.add(new JLabel());
         allergenDetailsPanel3.add(new JLabel());
         allergenDetailsPanel3.add(new JLabel());
         allergenDetailsPanel3.add(new JLabel());
         allergenDetailsPanel3.add(new JLabel());

		allergenDetailsPanel.add(allergenLabelsPanel1);
		allergenDetailsPanel.add(allergenDetailsPanel1);
		allergenDetailsPanel.add(new JLabel("          "));
		allergenDetailsPanel.add(allergenLabelsPanel2);
		allergenDetailsPanel.add(allergenDetailsPanel2);
		allergenDetailsPanel.add(new JLabel("          "));
		allergenDetailsPanel.add(allergenLabelsPanel3);
		allergenDetailsPanel.add(allergenDetailsPanel3);

	}

      JPanel allergenHeadingPanel = new JPanel();
      // Three headings in equal-width columns. The leading spaces shift the second and third
      // headings over the column groups below them.
      allergenHeadingPanel.setLayout(new GridLayout(0,3,0,0));
      allergenHeadingPanel.add(new JLabel("Allergens"));
      allergenHeadingPanel.add(new JLabel("                        Does the product contain"));
      allergenHeadingPanel.add(new JLabel("                                Processed using"));

		JPanel allergenTopPanel = new JPanel();
		allergenTopPanel.setLayout(new BorderLayout(0, 5));
      allergenTopPanel.add(allergenHeadingPanel, BorderLayout.NORTH);
      allergenTopPanel.add(allergenDetailsPanel, BorderLayout.SOUTH);

      // The left inset depends on the layout. For any other layout value no border is set.
      if (layout == 0) {
         allergenTopPanel.setBorder(new EmptyBorder(10,20,0,0));
      } else if (layout == 1) {
         allergenTopPanel.setBorder(new EmptyBorder(10,50,0,0));
      }

		JPanel allergenPanel = new JPanel();
		allergenPanel.setLayout(new BorderLayout(0,10));
      allergenPanel.add(allergenTopPanel, BorderLayout.NORTH);
      // The 65 pixel empty bottom border adds space below the allergen area.
      allergenPanel.setBorder(new EmptyBorder(0,0,65,5));

      // The suitability column and the allergen area sit side by side in a left-aligned flow.
      JPanel detailsPanel = new JPanel();
      detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0,0));
      detailsPanel.add(suitablePanel);
      detailsPanel.add(allergenPanel);

      JPanel panel = new JPanel();
      panel.setLayout(new BorderLayout(0,0));
      // The last reviewed date sits at the top, above both the suitability and allergen sections.
      panel.add(lastReviewedDatePanel, BorderLayout.NORTH);
      panel.add(detailsPanel, BorderLayout.SOUTH);
		panel.setBorder(new EmptyBorder(0,0,5,5));

      return panel;
	}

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
    
    /**
     * Reloads the product level list. It resets both parallel vectors first, so calling it again
     * does not duplicate entries.
     */
    private void getProductLevels() throws Exception
    {
        productLevelIDs.removeAllElements();
        productLevelNames.removeAllElements();

        // The leading 0 / "" pair gives the combo box an empty choice. It also keeps the vectors
        // aligned with the blank entry at index 0.
        productLevelIDs.addElement( new Integer( 0 ) );
        productLevelNames.addElement( "" );

        String query = " select ID,\t Name " + 
            "from\t tblProductLevel " +
            "order by Name";

        try
        {
            int      productLevelID;
            String   productLevelName;
            ResultSet resultSet = Params.db_statement.executeQuery( query );

            while( resultSet.next() )
            {
                productLevelID        = resultSet.getInt( 1 );
                productLevelName      = resultSet.getString( 2 );

                // A NULL name is stored as null, not "". Index 0 stays the only blank entry.
                if( productLevelName != null )
                {
                    productLevelName = productLevelName.trim();
                }

                productLevelIDs.addElement( new Integer( productLevelID ) );
                productLevelNames.addElement( productLevelName );
            }

            resultSet.close();
        }
        catch( SQLException ex )
        {
            // The SQLException is rewrapped as a plain Exception. The SQL state and vendor error
            // code are kept in the message text for the error dialog.
            throw new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() );
        }

        // The combo box is bound only after the query succeeds. On a database error the old list
        // stays in place.
        productLevel.setDataList( productLevelNames );
        productLevel.setPreferredSize( new Dimension( 202, 20 ) );
    }

    /**
     * Returns null when the ID is not in the loaded list.
     */
    private String getPalletTypeName( int palletTypeID )
    {
        String palletTypeName  = null;
        int          i               = palletTypeIDs.indexOf( new Integer( palletTypeID ) );

        if( i >= 0 )
        {
            palletTypeName = palletTypeNames.elementAt( i );
        }

        return( palletTypeName );
    }

    /**
     * An unknown or null name maps to 0, the same ID as the blank entry. Callers cannot tell "not
     * found" apart from "none selected".
     */
    private int getPalletTypeID( String palletTypeName )
    {
        Integer palletTypeID = new Integer( 0 );
        int          i               = palletTypeNames.indexOf( palletTypeName );

        if( i >= 0 )
        {
            palletTypeID = palletTypeIDs.elementAt( i );
        }

        return( palletTypeID.intValue() );
    }

    /**
     * Same pattern as getProductLevels: clear, add the blank 0 / "" entry, then append rows
     * ordered by name.
     */
    private void getPalletTypes() throws Exception
    {
        palletTypeIDs.removeAllElements();
        palletTypeNames.removeAllElements();

        palletTypeIDs.addElement( new Integer( 0 ) );
        palletTypeNames.addElement( "" );

        String query = " select ID,\t Name " + 
            "from\t tblPalletType " +
            "order by Name";

        try
        {
            int      palletTypeID;
            String   palletTypeName;
            ResultSet resultSet = Params.db_statement.executeQuery( query );

            while( resultSet.next() )
            {
                palletTypeID        = resultSet.getInt( 1 );
                palletTypeName      = resultSet.getString( 2 );

                if( palletTypeName != null )
                {
                    palletTypeName = palletTypeName.trim();
                }

                palletTypeIDs.addElement( new Integer( palletTypeID ) );
                palletTypeNames.addElement( palletTypeName );
            }

            resultSet.close();
        }
        catch( SQLException ex )
        {
            throw new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() );
        }

        palletType.setDataList( palletTypeNames );
        palletType.setPreferredSize( new Dimension( 202, 20 ) );
    }

    /**
     * Builds a text description from the current field values. Format 2 also includes the variant;
     * any other format leaves it out. Each part is added with a single space separator only when
     * it is non-empty.
     */
    private String getProductDescription( int format )
    {
        String   description = "";
        
        // Brand and category are always joined with a space, even when either one is blank.
        description = (String)brand.getSelectedItem() + " " + (String)productCategory.getSelectedItem();

        if( !variety.getSelectedItem().equals( "" ) )
        {
            if( !description.equals( "" ) ) description += " ";
            description += (String)variety.getSelectedItem();
        }

        if( format == 2 && !variant.getSelectedItem().equals( "" ) )
        {
            if( !description.equals( "" ) ) description += " ";
            description += (String)variant.getSelectedItem();
        }

        if( !alcoholByVolume.getText().equals( "" ) )
        {
            // Whole-number ABV is printed without decimals, so 40.0 becomes "40%". A value of
            // exactly 0 is left out completely. Fractional values use Double's toString, so 37.5
            // gives "37.5%".
            double abv = alcoholByVolume.getAmount();

            if( abv == (int)abv )
            {
                if( (int)abv != 0 )
                {
                    if( !description.equals( "" ) ) description += " ";
                    description += String.format( "%d", (int)abv ) + "%";
                }
            }
            else
            {
                if( !description.equals( "" ) ) description += " ";
                description += String.format( "%s", abv ) + "%";
            }
        }

        // The pack size appears only when both bottles per case and volume are filled in, e.g. "6
        // x 70cl".
        if( !bottlesPerCase.getText().equals( "" ) && !volumeOfLiquid.getText().equals( "" ) )
        {
            if( !description.equals( "" ) ) description += " ";
            description += bottlesPerCase.getText() + " x ";

            // Volumes of 1 litre or more are shown in litres, so 1.5 gives "1.5Ltr" and 1.0 gives
            // "1Ltr". Smaller volumes are shown in centilitres.
            if( volumeOfLiquid.getAmount() >= 1.0 )
            {
                if( volumeOfLiquid.getAmount() == (int)volumeOfLiquid.getAmount() )
                {
                    description += String.format( "%d", (int)( volumeOfLiquid.getAmount() ) ) + "Ltr";
                }
                else
                {
                    description += String.format( "%s", volumeOfLiquid.getAmount() ) + "Ltr";
                }
            }
            else
            {
                // Litres are converted to centilitres and rounded to 2 places. Without the
                // rounding, floating-point error could turn 0.7 * 100 into 70.00000000000001 and
                // print it as a fraction. With it, 0.7 gives "70cl".
                double volume = Params.round( volumeOfLiquid.getAmount() * 100.0, 2 );

                if( volume == (int)volume )
                {
                    description += String.format( "%d", (int)volume ) + "cl";
                }
                else
                {
                    description += String.format( "%s", volume ) + "cl";
                }
            }
        }

        return( description );
    }

    /**
     * Calls the no-argument public actionSave on the parent by reflection. Whatever the parent's
     * method throws is unwrapped from InvocationTargetException and rethrown as is.
     */
    public void actionSave() throws Exception
    {
        try
        {
            Class[]  parameterTypes = null;
            Object[] arguments      = null;
        
            Method actionSaveMethod = parent.getClass().getMethod( "actionSave", parameterTypes );

            actionSaveMethod.invoke( parent, arguments );
        }
        catch( NoSuchMethodException e )
        {
            throw( e );
        }
        catch( IllegalAccessException e )
        {
            throw( e );
        }
        catch( InvocationTargetException e )
        {
            // The cast assumes the cause is an Exception. An Error thrown by the parent method
            // would fail here with ClassCastException.
            throw( (Exception)e.getCause() );
        }
    }

    /**
     * Forwards to the parent's no-argument public previousRecord. Exceptions are handled the same
     * way as in actionSave.
     */
    private void previousRecord() throws Exception
    {
        try
        {
            Class[]  parameterTypes = null;
            Object[] arguments      = null;
        
            Method previousRecordMethod = parent.getClass().getMethod( "previousRecord", parameterTypes );

            previousRecordMethod.invoke( parent, arguments );
        }
        catch( NoSuchMethodException e )
        {
            throw( e );
        }
        catch( IllegalAccessException e )
        {
            throw( e );
        }
        catch( InvocationTargetException e )
        {
            throw( (Exception)e.getCause() );
        }
    }

    /**
     * Forwards to the parent's no-argument public nextRecord. Exceptions are handled the same way
     * as in actionSave.
     */
    private void nextRecord() throws Exception
    {
        try
        {
            Class[]  parameterTypes = null;
            Object[] arguments      = null;
        
            Method nextRecordMethod = parent.getClass().getMethod( "nextRecord", parameterTypes );

            nextRecordMethod.invoke( parent, arguments );
        }
        catch( NoSuchMethodException e )
        {
            throw( e );
        }
        catch( IllegalAccessException e )
        {
            throw( e );
        }
        catch( InvocationTargetException e )
        {
            throw( (Exception)e.getCause() );
        }
    }

    /**
     * Applies the user's rights. Cost price access 0 hides the cost price tab, 1 makes the cost
     * and raw material tabs read-only, and 2 makes them editable. EditProducts controls whether
     * the whole panel can be edited.
     */
    private void getAccessRights() throws Exception
    {
        int  productCostPriceAccess = 0;
        boolean   editProducts         = true;

        // With security off, or for the SYSTEM user, full rights are granted without querying the
        // database.
        if( !Params.securityEnabled || Params.userID.equals( "SYSTEM" ) )
        {
            productCostPriceAccess = 2;
            editProducts         = true;
        }
        else
        {
            String   query           = " select PriceBuildAccess, " + 
                "       EditProducts " + 
                "from   tblAccessRights " + 
                "where  UserID = '" + StringManager.SQLStringFormat( Params.userID ) + "'";

            try
            {
                ResultSet resultSet = Params.db_statement.executeQuery( query );

                // If the user has no rights row, access stays at 0 and editing stays allowed. Only
                // an EditProducts value of exactly "T" keeps editing on once a row exists.
                if( resultSet.next() )
                {
                    productCostPriceAccess = resultSet.getInt( 1 );
                    String             editProductsStr = resultSet.getString( 2 );

                    if( editProductsStr != null && editProductsStr.equals( "T" ) )
                    {
                        editProducts 	 = true;
                    }
                    else
                    {
                        editProducts 	 = false;
                    }

                }

                resultSet.close();
            }
            catch( SQLException ex )
            {
                throw new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() );
            }
        }

        if( productCostPriceAccess == 0 )
        {
            // This removes the tab from the pane. A later call with access 0 would try to remove a
            // panel that is already gone.
            productPane.remove( productCostPricePanel );
        }
        else if( productCostPriceAccess == 1 )
        {
            productCostPrice.setUpdateable( false );
            rawMaterialCosts.setUpdateable( false );
            rawMaterialProducts.setUpdateable( false );
        }
        else if( productCostPriceAccess == 2 )
        {
            productCostPrice.setUpdateable( true );
            rawMaterialCosts.setUpdateable( true );
            rawMaterialProducts.setUpdateable( true );
        }

        setUpdateable( editProducts );
    }

    /**
     * Maps a stored flag to its combo box index. A null or unrecognised value maps to 0, the blank
     * entry.
     */
    private int getBooleanValueIndex( String booleanDBValue )
    {
        int index = 0;

        if( booleanDBValue == null )
        {
            return( index );
        }

        for( int i = 0; i < booleanDBValues.length; i++ )
        {
            if( booleanDBValues[i].equals( booleanDBValue ) )
            {
                index = i;

                break;
            }
        }

        return( index );
    }

    /**
     * Returns the value quoted for use as an SQL literal. Index 0 gives a quoted empty string, not
     * NULL. An index outside 0..2 throws ArrayIndexOutOfBoundsException.
     */
    private String getBooleanDBValue( int booleanValueIndex )
    {
        String dbValue = booleanDBValues[booleanValueIndex];

        if( dbValue != null )
        {
            dbValue = "'" + StringManager.SQLStringFormat( dbValue ) + "'";
        }

        return( dbValue );
    }
    
    private void print() throws Exception
    {
        setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
        // The second argument selects the report output: 1 is used for preview, 2 for print, and 4
        // for export to file in email().
        Params.crystalReport.runProductReport( productID, 2, "" );
        // The wait cursor is reset only on success. If the report throws, the cursor stays busy.
        setCursor( Cursor.getDefaultCursor() );
    }

    private void printPreview() throws Exception
    {
        setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
        Params.crystalReport.runProductReport( productID, 1, "" );
        setCursor( Cursor.getDefaultCursor() );
    }

    private void email() throws Exception
    {
        setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );

        Vector<File> attachmentFiles = new Vector<File>();
        File       exportFile;
        String     filename;
    
        // The product code goes into the temporary file name, so characters in the code that are
        // not allowed in file names would make the export fail.
        filename = "Product Specification" + " (" + productCode.getText() + ")" + ".pdf";

        exportFile = new File( System.getProperty( "java.io.tmpdir" ), filename );
        // The export file is registered in Params.tempFiles, which records the temporary files
        // created.
        Params.tempFiles.addElement( exportFile );
        Params.crystalReport.runProductReport( productID, 4, exportFile.getPath() );
        attachmentFiles.addElement( exportFile );

        Vector<File> productAttachments = attachments.getFiles();

        for( int i = 0; i < productAttachments.size(); i++ )
        {
            // Null entries from the attachments tab are skipped, so only real files are attached.
            if( productAttachments.elementAt( i ) != null )
            {
                attachmentFiles.addElement( productAttachments.elementAt( i ) );
            }
        }

        Outlook   outlookApplication = null;
        String    emailFromName      = "";
        String    emailFromList      = "";
        String    emailToList        = "";
        String    emailCCList        = "";
        String    emailSubject       = "Product " + productCode.getText();
        String    emailMessage       = "";
        int       importanceType     = 0;
        boolean   useOutlook         = true;
        
        try
        {
            // Outlook is opened only to read the current user's name and is disposed straight
            // away. Any failure here is logged and turns off sending, so no message is opened.
            outlookApplication = new Outlook();
            emailFromName      = outlookApplication.getCurrentUser().getName();
            emailFromList      = outlookApplication.getCurrentUser().getName();
            outlookApplication.dispose();
        }
        catch( Exception ex )
        {
            ex.printStackTrace();

            useOutlook = false;
        }

        if( useOutlook )
        {
            SendEmail.sendOutlookMsg( emailToList, emailCCList, null, emailSubject, emailMessage, 
                                      attachmentFiles, importanceType, null, true );
        }

        setCursor( Cursor.getDefaultCursor() );
    }
    
    /**
     * Validates only the two mandatory fields, in order. It focuses the first empty one and throws
     * with a message meant for the user.
     */
    public void checkMand() throws Exception
    {
        if( productCode.getText().equals( "" ) )
        {
            productCode.requestFocus();

            throw( new Exception( "Enter a product code" ) );
        }
        else if( commodityCode.getText().equals( "" ) )
        {
            commodityCode.requestFocus();

            throw( new Exception( "Enter a commodity code" ) );
        }
    }

    /**
     * Order matters. Child tabs are initialised before getAccessRights, because that method calls
     * setUpdateable on them. The lookup lists are loaded before clear() so the combo boxes already
     * have their blank entry to reset to.
     */
    public void init()
    {
        volumeOfLiquid.setAmountFormat( Params.volumeOfLiquidFormat );
        caseDuty.setAmountFormat( Params.amountFormat );
        rawMaterialCost.setAmountFormat( Params.amountFormat );
        
        ingredients.init();
        productCostPrice.init();
        marketingAccrual.init();
        rawMaterialCosts.init();
        rawMaterialProducts.init();
        recyclability.init();
        attachments.init();

        try
        {
            // A failed rights query is reported but does not stop loading. The tabs stay as they
            // were set up in init().
            getAccessRights();
        }
        catch( Exception ex )
        {
            JOptionPane.showMessageDialog( parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
        }

        // One failing lookup stops the ones after it in this sequence. Those combo boxes are left
        // unloaded.
        try
        {
            getSuppliers();
            getBrands();
            getProductCategories();
            getVarieties();
            getVariants();
            getProductLevels();
            getPalletTypes();
        }
        catch( Exception ex )
        {
            JOptionPane.showMessageDialog( parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
        }

        clear();

        productCode.requestFocus();
    }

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

  /**
   * Loads the product whose ID is productID into this panel. When no row matches, foundProduct
   * stays false, every field keeps its previous value and no sub-panel is loaded. Any SQLException
   * is rethrown as a plain Exception whose message carries the SQL state and vendor error code.
   */
  public void find() throws Exception {

    // finding stays true for the whole load. It is set back to false only at the end of a normal
    // return, so any exception thrown below leaves it true.
    finding = true;
    foundProduct = false;

    // Read from the row but shown in no field of this panel. It is held here until the row has
    // been found, then handed to rawMaterialCosts.
    float liquidCostPerLitre = 0;

    String query;

    // The order of this column list is the contract for the getXxx(n) calls below, which read by
    // position. Adding, removing or reordering a column here means renumbering every index after
    // it. For example, LiquidCostPerLitre must stay column 101 and RawMaterialCost column 102.
    query =
        " select ProductCode," +
        "        StemCode," +
        "\t Description," +
        "\t ShortDescription," +
        "        SupplierID," +
        "        Inactive," +
        "        PrimarySKU," +
        "        IncludeOnRollingStockRpt," +
        "        SazeracDescription," +
        "        BrandID," +
        "        ProductCategoryID," +
        "        Variety," +
        "        Variant," +
        "        AlcoholByVolume," +
        "        VolumeOfLiquid," +
        "        ProductLevelID," +
        "        PalletTypeID," +
        "        BottlesPerInnerPack," +
        "        InnerPacksPerCase," +
        "        BottlesPerCase," +
        "        CasesPerLayer," +
        "        LayersPerPalletInbound," +
        "        CasesPerPalletInbound," +
        "        LayersPerPalletOutbound," +
        "        CasesPerPalletOutbound," +
        "        DutyTypeID," +
        "        CaseDuty," +
        "        LeadTimeInWeeks," +
        "        CommodityCode," +
        "        BottleBarcode," +
        "        InnerCaseBarcode," +
        "        CaseBarcode," +
        "        BottleDutyStampCode," +
        "        SageProductCodeBottle," +
        "        SageProductCodeCase," +
        "        SupplierCode," +
        "        StorageTemperature," +
        "        LegalName," +
        "        CountryOfOrigin," +
        "        LotNumberLocation," +
        "        LotNumberSequence," +
        "        ShelfLifeDaysFromProduction," +
        "        ShelfLifeDaysOnceOpened," +
        "        LegalDueDiligence," +
        "        DetailsComplete," +
        "        BottleWeight," +
        "        BottleHeight," +
        "        BottleWidth," +
        "        BottleDepth," +
        "        InnerPackWeight," +
        "        InnerPackHeight," +
        "        InnerPackWidth," +
        "        InnerPackDepth," +
        "        CaseWeight," +
        "        CaseHeight," +
        "        CaseWidth," +
        "        CaseDepth," +
        "        PalletWeight," +
        "        PalletHeight," +
        "        PalletWidth," +
        "        PalletDepth," +
        "        GlassWeightBottle," +
        "        CardboardWeightBottle," +
        "        MetalWeightBottle," +
        "        CorkWeightBottle," +
        "        PlasticWeightBottle," +
        "        WoodWeightBottle," +
        "        SteelWeightBottle," +
        "        WaxWeightBottle," +
        "        CeramicWeightBottle," +
        "        RubberWeightBottle," +
        "        OtherWeightBottleDescription," +
        "        OtherWeightBottle," +
        "        OtherWeightBottleDescription2," +
        "        OtherWeightBottle2," +
        "        OtherWeightBottleDescription3," +
        "        OtherWeightBottle3," +
        "        CardboardWeightInnerPack," +
        "        PlasticWeightInnerPack," +
        "        WoodWeightInnerPack," +
        "        SteelWeightInnerPack," +
        "        AluminiumWeightInnerPack," +
        "        OtherWeightInnerPackDescription," +
        "        OtherWeightInnerPack," +
        "        OtherWeightInnerPackDescription2," +
        "        OtherWeightInnerPack2," +
        "        OtherWeightInnerPackDescription3," +
        "        OtherWeightInnerPack3," +
        "        CardboardWeightCase," +
        "        PlasticWeightCase," +
        "        WoodWeightCase," +
        "        CardboardLabelWeightCase," +
        "        OtherWeightCaseDescription," +
        "        OtherWeightCase," +
        "        OtherWeightCaseDescription2," +
        "        OtherWeightCase2," +
        "        OtherWeightCaseDescription3," +
        "        OtherWeightCase3," +
        "        WoodWeightOther," +
        "        PlasticWeightOther," +
        "        LiquidCostPerLitre," +
        "        RawMaterialCost" +
        " from" +
        "\t tblProduct" +
        " where" +
        "\t ID = " + productID;

    try {
      ResultSet resultSet = Params.db_statement.executeQuery(query);
      // At most one row is expected because ID is matched exactly. Only the first row is read.
      if (resultSet.next()) {
        productCode.setText(resultSet.getString(1));
        stemCode.setText(resultSet.getString(2));
        description.setText(resultSet.getString(3));
        shortDescription = resultSet.getString(4);
        // Foreign keys are read as ints and turned into display names further down. getInt returns
        // 0 for a SQL NULL, so a missing key is looked up as ID 0.
        int supplierID = resultSet.getInt(5);
        // Flag columns are held as text and compared with "T" further down. The local names shadow
        // the checkbox fields, which is why the checkboxes are reached through this.
        String inactive = resultSet.getString(6);
        String primarySKU = resultSet.getString(7);
        String includeOnRollingStockRpt = resultSet.getString(8);
        sazeracDescription.setText(resultSet.getString(9));
        int brandID = resultSet.getInt(10);
        int productCategoryID = resultSet.getInt(11);
        String variety = resultSet.getString(12);
        String variant = resultSet.getString(13);
        // getFloat returns 0 for a SQL NULL, so a NULL amount is indistinguishable from a stored
        // 0.
        alcoholByVolume.setAmount(resultSet.getFloat(14));
        volumeOfLiquid.setAmount(resultSet.getFloat(15));
        int productLevelID = resultSet.getInt(16);
        int palletTypeID = resultSet.getInt(17);
        bottlesPerInnerPack.setNumber(resultSet.getInt(18));
        innerPacksPerCase.setNumber(resultSet.getInt(19));
        bottlesPerCase.setNumber(resultSet.getInt(20));
        casesPerLayer.setNumber(resultSet.getInt(21));
        layersPerPalletInbound.setNumber(resultSet.getInt(22));
        casesPerPalletInbound.setNumber(resultSet.getInt(23));
        layersPerPalletOutbound.setNumber(resultSet.getInt(24));
        casesPerPalletOutbound.setNumber(resultSet.getInt(25));
        int dutyTypeID = resultSet.getInt(26);
        caseDuty.setAmount(resultSet.getFloat(27));
        leadTimeInWeeks.setAmount(resultSet.getFloat(28));
        commodityCode.setText(resultSet.getString(29));
        bottleBarcode.setText(resultSet.getString(30));
        innerCaseBarcode.setText(resultSet.getString(31));
        caseBarcode.setText(resultSet.getString(32));
        bottleDutyStampCode.setText(resultSet.getString(33));
        sageProductCodeBottle.setText(resultSet.getString(34));
        sageProductCodeCase.setText(resultSet.getString(35));
        supplierCode.setText(resultSet.getString(36));
        storageTemperature.setText(resultSet.getString(37));
        legalName.setText(resultSet.getString(38));
        countryOfOrigin.setText(resultSet.getString(39));
        lotNumberLocation.setText(resultSet.getString(40));
        lotNumberSequence.setText(resultSet.getString(41));
        shelfLifeDaysFromProduction.setNumber(resultSet.getInt(42));
        shelfLifeDaysOnceOpened.setNumber(resultSet.getInt(43));
        String legalDueDiligence = resultSet.getString(44);
        String detailsComplete = resultSet.getString(45);
        bottleWeight.setAmount(resultSet.getFloat(46));
        bottleHeight.setText(resultSet.getString(47));
        bottleWidth.setText(resultSet.getString(48));
        bottleDepth.setText(resultSet.getString(49));
        innerPackWeight.setAmount(resultSet.getFloat(50));
        innerPackHeight.setText(resultSet.getString(51));
        innerPackWidth.setText(resultSet.getString(52));
        innerPackDepth.setText(resultSet.getString(53));
        caseWeight.setAmount(resultSet.getFloat(54));
        caseHeight.setText(resultSet.getString(55));
        caseWidth.setText(resultSet.getString(56));
        caseDepth.setText(resultSet.getString(57));
        palletWeight.setAmount(resultSet.getFloat(58));
        palletHeight.setText(resultSet.getString(59));
        palletWidth.setText(resultSet.getString(60));
        palletDepth.setText(resultSet.getString(61));
        glassWeightBottle.setAmount(resultSet.getFloat(62));
        cardboardWeightBottle.setAmount(resultSet.getFloat(63));
        metalWeightBottle.setAmount(resultSet.getFloat(64));
        corkWeightBottle.setAmount(resultSet.getFloat(65));
        plasticWeightBottle.setAmount(resultSet.getFloat(66));
        woodWeightBottle.setAmount(resultSet.getFloat(67));
        steelWeightBottle.setAmount(resultSet.getFloat(68));
        waxWeightBottle.setAmount(resultSet.getFloat(69));
        ceramicWeightBottle.setAmount(resultSet.getFloat(70));
        rubberWeightBottle.setAmount(resultSet.getFloat(71));
        otherWeightBottleDescription.setText(resultSet.getString(72));
        otherWeightBottle.setAmount(resultSet.getFloat(73));
        otherWeightBottleDescription2.setText(resultSet.getString(74));
        otherWeightBottle2.setAmount(resultSet.getFloat(75));
        otherWeightBottleDescription3.setText(resultSet.getString(76));
        otherWeightBottle3.setAmount(resultSet.getFloat(77));
        cardboardWeightInnerPack.setAmount(resultSet.getFloat(78));
        plasticWeightInnerPack.setAmount(resultSet.getFloat(79));
        woodWeightInnerPack.setAmount(resultSet.getFloat(80));
        steelWeightInnerPack.setAmount(resultSet.getFloat(81));
        aluminiumWeightInnerPack.setAmount(resultSet.getFloat(82));
        otherWeightInnerPackDescription.setText(resultSet.getString(83));
        otherWeightInnerPack.setAmount(resultSet.getFloat(84));
        otherWeightInnerPackDescription2.setText(resultSet.getString(85));
        otherWeightInnerPack2.setAmount(resultSet.getFloat(86));
        otherWeightInnerPackDescription3.setText(resultSet.getString(87));
        otherWeightInnerPack3.setAmount(resultSet.getFloat(88));
        cardboardWeightCase.setAmount(resultSet.getFloat(89));
        plasticWeightCase.setAmount(resultSet.getFloat(90));
        woodWeightCase.setAmount(resultSet.getFloat(91));
        cardboardLabelWeightCase.setAmount(resultSet.getFloat(92));
        otherWeightCaseDescription.setText(resultSet.getString(93));
        otherWeightCase.setAmount(resultSet.getFloat(94));
        otherWeightCaseDescription2.setText(resultSet.getString(95));
        otherWeightCase2.setAmount(resultSet.getFloat(96));
        otherWeightCaseDescription3.setText(resultSet.getString(97));
        otherWeightCase3.setAmount(resultSet.getFloat(98));
        woodWeightOther.setAmount(resultSet.getFloat(99));
        plasticWeightOther.setAmount(resultSet.getFloat(100));
        // This goes into a local rather than a field. It only reaches rawMaterialCosts if the row
        // is found.
        liquidCostPerLitre = resultSet.getFloat(101);
        rawMaterialCost.setAmount(resultSet.getFloat(102));
        // Values are trimmed only when the text is not empty. Trailing padding from the database
        // is removed before the user sees or edits the value.
        if (!productCode.getText().equals("")) {
          productCode.setText(productCode.getText().trim());
        }
        if (!stemCode.getText().equals("")) {
          stemCode.setText(stemCode.getText().trim());
        }
        if (!description.getText().equals("")) {
          description.setText(description.getText().trim());
        }
        // shortDescription is a plain String, not a field, so it can be null straight from
        // getString. It is checked for null instead of for empty.
        if (shortDescription != null) {
          shortDescription = shortDescription.trim();
        }
        if (!sazeracDescription.getText().equals("")) {
          sazeracDescription.setText(sazeracDescription.getText().trim());
        }
        if (!commodityCode.getText().equals("")) {
          commodityCode.setText(commodityCode.getText().trim());
        }
        if (!bottleBarcode.getText().equals("")) {
          bottleBarcode.setText(bottleBarcode.getText().trim());
        }
        if (!innerCaseBarcode.getText().equals("")) {
          innerCaseBarcode.setText(innerCaseBarcode.getText().trim());
        }
        if (!caseBarcode.getText().equals("")) {
          caseBarcode.setText(caseBarcode.getText().trim());
        }
        if (!bottleDutyStampCode.getText().equals("")) {
          bottleDutyStampCode.setText(bottleDutyStampCode.getText().trim());
        }
        if (!sageProductCodeBottle.getText().equals("")) {
          sageProductCodeBottle.setText(sageProductCodeBottle.getText().trim());
        }
        if (!sageProductCodeCase.getText().equals("")) {
          sageProductCodeCase.setText(sageProductCodeCase.getText().trim());
        }
        if (!supplierCode.getText().equals("")) {
          supplierCode.setText(supplierCode.getText().trim());
        }
        if (!storageTemperature.getText().equals("")) {
          storageTemperature.setText(storageTemperature.getText().trim());
        }
        if (!legalName.getText().equals("")) {
          legalName.setText(legalName.getText().trim());
        }
        if (!countryOfOrigin.getText().equals("")) {
          countryOfOrigin.setText(countryOfOrigin.getText().trim());
        }
        if (!lotNumberLocation.getText().equals("")) {
          lotNumberLocation.setText(lotNumberLocation.getText().trim());
        }
        if (!lotNumberSequence.getText().equals("")) {
          lotNumberSequence.setText(lotNumberSequence.getText().trim());
        }
        if (!bottleHeight.getText().equals("")) {
          bottleHeight.setText(bottleHeight.getText().trim());
        }
        if (!bottleWidth.getText().equals("")) {
          bottleWidth.setText(bottleWidth.getText().trim());
        }
        if (!bottleDepth.getText().equals("")) {
          bottleDepth.setText(bottleDepth.getText().trim());
        }
        if (!innerPackHeight.getText().equals("")) {
          innerPackHeight.setText(innerPackHeight.getText().trim());
        }
        if (!innerPackWidth.getText().equals("")) {
          innerPackWidth.setText(innerPackWidth.getText().trim());
        }
        if (!innerPackDepth.getText().equals("")) {
          innerPackDepth.setText(innerPackDepth.getText().trim());
        }
        if (!caseHeight.getText().equals("")) {
          caseHeight.setText(caseHeight.getText().trim());
        }
        if (!caseWidth.getText().equals("")) {
          caseWidth.setText(caseWidth.getText().trim());
        }
        if (!caseDepth.getText().equals("")) {
          caseDepth.setText(caseDepth.getText().trim());
        }
        if (!palletHeight.getText().equals("")) {
          palletHeight.setText(palletHeight.getText().trim());
        }
        if (!palletWidth.getText().equals("")) {
          palletWidth.setText(palletWidth.getText().trim());
        }
        if (!palletDepth.getText().equals("")) {
          palletDepth.setText(palletDepth.getText().trim());
        }
        // A flag is ticked only when its column is exactly "T". Anything else, including NULL or
        // lowercase "t", leaves the checkbox as it was. These checks only ever switch a checkbox
        // on, never off.
        if (inactive != null && inactive.equals("T")) {
          this.inactive.setSelected(true);
        }
        if (primarySKU != null && primarySKU.equals("T")) {
          this.primarySKU.setSelected(true);
        }
        if (includeOnRollingStockRpt != null && includeOnRollingStockRpt.equals("T")) {
          this.includeOnRollingStockRpt.setSelected(true);
        }
        if (legalDueDiligence != null && legalDueDiligence.equals("T")) {
          this.legalDueDiligence.setSelected(true);
        }
        if (detailsComplete != null && detailsComplete.equals("T")) {
          this.detailsComplete.setSelected(true);
        }
        // Each lookup turns an ID into the name listed in its combo box. Selection then depends on
        // that name matching a list entry.
        supplier.setSelectedItem(getSupplierName(supplierID));
        brand.setSelectedItem(getBrandName(brandID));
        productCategory.setSelectedItem(getProductCategoryName(productCategoryID));
        productLevel.setSelectedItem(getProductLevelName(productLevelID));
        palletType.setSelectedItem(getPalletTypeName(palletTypeID));
        // Duty type is selected by position, not by name. A dutyTypeID of 3 selects the fourth
        // entry, so the list order must line up with the IDs.
        dutyType.setSelectedIndex(dutyTypeID);
        // Variety and variant are stored as text rather than IDs, so the trimmed value is selected
        // directly. A NULL column leaves the previous selection in place.
        if (variety != null) {
          this.variety.setSelectedItem(variety.trim());
        }
        if (variant != null) {
          this.variant.setSelectedItem(variant.trim());
        }
        // Zero weights are shown as empty fields
        if (bottleWeight.getAmount() == 0) {
          // Any failure to blank the field is ignored, and the field then simply keeps showing 0.
          try {
            bottleWeight.setAmount("");
          }
          catch (Exception ex) {
          }
        }
        if (innerPackWeight.getAmount() == 0) {
          try {
            innerPackWeight.setAmount("");
          }
          catch (Exception ex) {
          }
        }
        if (caseWeight.getAmount() == 0) {
          try {
            caseWeight.setAmount("");
          }
          catch (Exception ex) {
          }
        }
        if (palletWeight.getAmount() == 0) {
          try {
            palletWeight.setAmount("");
          }
          catch (Exception ex) {
          }
        }
        if (glassWeightBottle.getAmount() == 0) {
          try {
            glassWeightBottle.setAmount("");
          }
          catch (Exception ex) {
          }
        }
        if (cardboardWeightBottle.getAmount() == 0) {
          try {
            cardboardWeightBottle.setAmount("");
          }
          catch (Exception ex) {
          }
        }
        if (metalWeightBottle.getAmount() == 0) {
          try {
            metalWeightBottle.setAmount("");
          }
          catch (Exception ex) {
          }
        }
        if (corkWeightBottle.getAmount() == 0) {
          try {
            corkWeightBottle.setAmount("");
          }
          catch (Exception ex) {
          }
        }
        if (plasticWeightBottle.getAmount() == 0) {
          try {
            plasticWeightBottle.setAmount("");
          }
          catch (Exception ex) {
          }
        }
        if (woodWeightBottle.getAmount() == 0) {
          try {
            woodWeightBottle.setAmount("");
          }
          catch (Exception ex) {
          }
        }
        if (steelWeightBottle.getAmount() == 0) {
          try {
            steelWeightBottle.setAmount("");
          }
          catch (Exception ex) {
          }
        }
        if (waxWeightBottle.getAmount() == 0) {
          try {
            waxWeightBottle.setAmount("");
          }
          catch (Exception ex) {
          }
        }
        if (ceramicWeightBottle.getAmount() == 0) {
          try {
            ceramicWeightBottle.setAmount("");
          }
          catch (Exception ex) {
          }
        }
        if (rubberWeightBottle.getAmount() == 0) {
          try {
            rubberWeightBottle.setAmount("");
          }
          catch (Exception ex) {
          }
        }
        if (otherWeightBottle.getAmount() == 0) {
          try {
            otherWeightBottle.setAmount("");
          }
          catch (Exception ex) {
          }
        }
        if (otherWeightBottle2.getAmount() == 0) {
          try {
            otherWeightBottle2.setAmount("");
          }
          catch (Exception ex) {
          }
        }
        if (otherWeightBottle3.getAmount() == 0) {
          try {
            otherWeightBottle3.setAmount("");
          }
          catch (Exception ex) {
          }
        }
        if (cardboardWeightInnerPack.getAmount() == 0) {
          try {
            cardboardWeightInnerPack.setAmount("");
          }
          catch (Exception ex) {
          }
        }
        if (plasticWeightInnerPack.getAmount() == 0) {
          try {
            plasticWeightInnerPack.setAmount("");
          }
          catch (Exception ex) {
          }
        }
        if (woodWeightInnerPack.getAmount() == 0) {
          try {
            woodWeightInnerPack.setAmount("");
          }
          catch (Exception ex) {
          }
        }
        if (steelWeightInnerPack.getAmount() == 0) {
          try {
            steelWeightInnerPack.setAmount("");
          }
          catch (Exception ex) {
          }
        }
        if (aluminiumWeightInnerPack.getAmount() == 0) {
          try {
            aluminiumWeightInnerPack.setAmount("");
          }
          catch (Exception ex) {
          }
        }
        if (otherWeightInnerPack.getAmount() == 0) {
          try {
            otherWeightInnerPack.setAmount("");
          }
          catch (Exception ex) {
          }
        }
        if (otherWeightInnerPack2.getAmount() == 0) {
          try {
            otherWeightInnerPack2.setAmount("");
          }
          catch (Exception ex) {
          }
        }
        if (otherWeightInnerPack3.getAmount() == 0) {
          try {
            otherWeightInnerPack3.setAmount("");
          }
          catch (Exception ex) {
          }
        }
        if (cardboardWeightCase.getAmount() == 0) {
          try {
            cardboardWeightCase.setAmount("");
          }
          catch (Exception ex) {
          }
        }
        if (plasticWeightCase.getAmount() == 0) {
          try {
            plasticWeightCase.setAmount("");
          }
          catch (Exception ex) {
          }
        }
        if (woodWeightCase.getAmount() == 0) {
          try {
            woodWeightCase.setAmount("");
          }
          catch (Exception ex) {
          }
        }
        if (cardboardLabelWeightCase.getAmount() == 0) {
          try {
            cardboardLabelWeightCase.setAmount("");
          }
          catch (Exception ex) {
          }
        }
        if (otherWeightCase.getAmount() == 0) {
          try {
            otherWeightCase.setAmount("");
          }
          catch (Exception ex) {
          }
        }
        if (otherWeightCase2.getAmount() == 0) {
          try {
            otherWeightCase2.setAmount("");
          }
          catch (Exception ex) {
          }
        }
        if (otherWeightCase3.getAmount() == 0) {
          try {
            otherWeightCase3.setAmount("");
          }
          catch (Exception ex) {
          }
        }

        // Applies the same zero-to-blank rule as the weights above.
        if(woodWeightOther.getAmount()==0){
         try{
           woodWeightOther.setAmount("");
         }
         catch(Exception ex){
         }
       }


       if(plasticWeightOther.getAmount()==0){
         try{
           plasticWeightOther.setAmount("");
         }
         catch(Exception ex){
         }
       }

       // Moves the caret to the start so a long description is shown from its beginning.
       description.setCaretPosition(0);
       // Set only after every field has been filled. An exception partway through the row leaves
       // it false.
       foundProduct = true;
      }
      resultSet.close();
    }
    catch (SQLException ex) {
      // Only SQLException is wrapped. Other exceptions thrown while filling fields propagate
      // unchanged.
      throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
    }

    // The sub-panels are loaded only for a product that exists. Otherwise they keep whatever they
    // last showed.
    if (foundProduct) {

      try {

        // The cost read from tblProduct is passed to rawMaterialCosts before its own find is
        // called.
        rawMaterialCosts.setLiquidCostPerLitre(liquidCostPerLitre);

        // Each of these loads its rows by the same productID. The first one to throw stops the
        // rest from loading.
        findProductNutrition();
        ingredients.find(productID);
        rawMaterialCosts.find(productID);
        rawMaterialProducts.find(productID);
        productCostPrice.find(productID);
        marketingAccrual.find(productID);
        recyclability.find(productID);
        attachments.find(productID);

        // Edit locking applies only when layout is 0. With the default layout of 1, updateability
        // is left untouched.
        if (layout == 0) {

          boolean updateable = true;

          // A product marked with details complete is opened read-only, and one without that mark
          // is editable.
          if (detailsComplete.isSelected()) {
            updateable = false;
          }

          setUpdateable(updateable);
        }

        // Example: an alcoholByVolume of 40 and a volumeOfLiquid of 0.7 give 28 here, 1.0 for the
        // next line and 4.0 for the one after.
        ukUnits_Bottle.setAmount(alcoholByVolume.getAmount() * volumeOfLiquid.getAmount());
        ukUnits_UKUnit.setAmount(alcoholByVolume.getAmount() * 0.025);
        ukUnits.setAmount(alcoholByVolume.getAmount() * 0.1);

        
      }
      catch (Exception ex) {
        // Rethrown unchanged, so the Other labels and nutrition figures below are not computed
        // when a sub-panel fails.
        throw ex;
      }
    }

    // This runs whether or not a product was found. A blank description label is shown as "Other:"
    // so the matching weight field has a caption.
    if (otherWeightBottleDescription.getText().equals("")) {
      otherWeightBottleDescription.setText("Other:");
    }

    if (otherWeightBottleDescription2.getText().equals("")) {
      otherWeightBottleDescription2.setText("Other:");
    }

    if (otherWeightBottleDescription3.getText().equals("")) {
      otherWeightBottleDescription3.setText("Other:");
    }

    if (otherWeightInnerPackDescription.getText().equals("")) {
      otherWeightInnerPackDescription.setText("Other:");
    }

    if (otherWeightInnerPackDescription2.getText().equals("")) {
      otherWeightInnerPackDescription2.setText("Other:");
    }

    if (otherWeightInnerPackDescription3.getText().equals("")) {
      otherWeightInnerPackDescription3.setText("Other:");
    }

    if (otherWeightCaseDescription.getText().equals("")) {
      otherWeightCaseDescription.setText("Other:");
    }

    if (otherWeightCaseDescription2.getText().equals("")) {
      otherWeightCaseDescription2.setText("Other:");
    }

    if (otherWeightCaseDescription3.getText().equals("")) {
      otherWeightCaseDescription3.setText("Other:");
    }


    // Every nutrient follows the same two rules: the UK-unit figure is the base value divided by
    // 4, and the bottle figure is base times 10 times volumeOfLiquid. Example: 200 with a volume
    // of 0.7 gives 50 and 1400. These read values that findProductNutrition filled. When no
    // product was found, they use whatever those fields already held.
    energyKCal_UKUnit.setAmount(energyKCal.getAmount()/4);
    // The bottle figure depends on volumeOfLiquid, so a blank or 0 volume gives 0.
    energyKCal_Bottle.setAmount(energyKCal.getAmount() * 10*volumeOfLiquid.getAmount()); 

    energyKJ_UKUnit.setAmount(energyKJ.getAmount()/4);
    energyKJ_Bottle.setAmount(energyKJ.getAmount() * 10 * volumeOfLiquid.getAmount()); 

    totalFat_UKUnit.setAmount(totalFat.getAmount()/4);
    totalFat_Bottle.setAmount(totalFat.getAmount() * 10 * volumeOfLiquid.getAmount()); 

    saturatedFat_UKUnit.setAmount(saturatedFat.getAmount()/4);
    saturatedFat_Bottle.setAmount(saturatedFat.getAmount() * 10 * volumeOfLiquid.getAmount()); 

    carbohydrates_UKUnit.setAmount(carbohydrates.getAmount()/4);
    carbohydrates_Bottle.setAmount(carbohydrates.getAmount() * 10 * volumeOfLiquid.getAmount()); 

    totalSugars_UKUnit.setAmount(totalSugars.getAmount()/4);
    totalSugars_Bottle.setAmount(totalSugars.getAmount() * 10 * volumeOfLiquid.getAmount()); 

    sodium_UKUnit.setAmount(sodium.getAmount()/4);
    sodium_Bottle.setAmount(sodium.getAmount() * 10 * volumeOfLiquid.getAmount()); 

    protein_UKUnit.setAmount(protein.getAmount()/4);
    protein_Bottle.setAmount(protein.getAmount() * 10 * volumeOfLiquid.getAmount()); 

    fibre_UKUnit.setAmount(fibre.getAmount()/4);
    fibre_Bottle.setAmount(fibre.getAmount() * 10 * volumeOfLiquid.getAmount()); 

    salt_UKUnit.setAmount(salt.getAmount()/4);
    salt_Bottle.setAmount(salt.getAmount() * 10 * volumeOfLiquid.getAmount()); 


    

    // Cleared only on a normal return. Any earlier exception leaves finding set to true.
    finding = false;

    // Leaves the cursor on the product code once loading is finished.
    productCode.requestFocus();
  }

	/**
	 * Loads the single tblProductNutrition row for productID and pushes each column into its
	 * matching control on this panel. Any SQLException is rethrown as a plain Exception whose
	 * message carries the driver message, the SQL state and the vendor error code, so callers see
	 * one exception type for every database failure.
	 */
	private void findProductNutrition() throws Exception {
		// The column order in this select list is the contract for every positional getString,
		// getDate and getFloat below: column 1 is Vegetarian, 84 is
		// SuitabilityAndAllergensChecked, 85 is LastReviewedDate and 95 is Salt. Inserting or
		// removing a column anywhere shifts every later index by one, so the list and the reads
		// must be edited together.
		String query = " select Vegetarian,"
				+ "        Vegan,"
				+ "        Coeliac,"
				+ "        LactoseIntolerant,"
				+ "        NutAllergy,"
				+ "        SesameAllergy,"
				+ "        Organic,"
				+ "        Kosher,"
				+ "        Halal,"
				+ "        OrganicallyCertified,"
				+ "        KosherCertified,"
				+ "        HalalCertified,"
				+ "        BiodynamicallyCertified,"
				+ "        FairtradeCertified,"
				+ "        GMOCertified,"
				+ "        PresenceOfGMO,"
				+ "        PresenceOfIrradiation,"
				+ "        ContainsEgg,"
				+ "        ContainsFish,"
				+ "        ContainsCrustacean,"
				+ "        ContainsMollusc,"
				+ "        ContainsMilk,"
				+ "        ContainsPeanut,"
				+ "        ContainsTreeNut,"
				+ "        ContainsSesameSeed,"
				+ "        ContainsCelery,"
				+ "        ContainsMustard,"
				+ "        ContainsSoyabeans,"
				+ "        ContainsSulphite,"
				+ "        ContainsGluten,"
				+ "        ContainsLupin,"
				+ "        ContainsWheatRyeBarleyOats,"
				+ "        ContainsMaize,"
				+ "        ContainsAdditives,"
				+ "        ContainsGMAdditives,"
				+ "        ContainsArtificialFlavours,"
				+ "        ContainsPreservatives,"
				+ "        ContainsGlutamates,"
				+ "        ContainsMRM,"
				+ "        ContainsGMFoodstuffs,"
				+ "        ContainsIrradiatedFoodstuffs,"
				+ "        ContainsPalmOil,"
				+ "        ContainsAspartame,"
				+ "        ContainsBenzoates,"
				+ "        ContainsCacao,"
				+ "        ContainsCaffeine,"
				+ "        ContainsEggBasedFiningAgent,"
				+ "        ContainsGlycyrrhizinicAcid,"
				+ "        ContainsHydrogenatedVegetableOils,"
				+ "        ContainsECCompliantEgg,"
				+ "        ContainsMilkBasedFiningAgent,"
				+ "        ContainsSulphiteAmmoniaCaramel,"
				+ "        ContainsTitaniumDioxide,"
				+ "        ContaminationRiskEgg,"
				+ "        ContaminationRiskFish,"
				+ "        ContaminationRiskCrustacean,"
				+ "        ContaminationRiskMollusc,"
				+ "        ContaminationRiskMilk,"
				+ "        ContaminationRiskPeanut,"
				+ "        ContaminationRiskTreeNut,"
				+ "        ContaminationRiskSesameSeed,"
				+ "        ContaminationRiskCelery,"
				+ "        ContaminationRiskMustard,"
				+ "        ContaminationRiskSoyabeans,"
				+ "        ContaminationRiskSulphite,"
				+ "        ContaminationRiskGluten,"
				+ "        ContaminationRiskLupin,"
				+ "        ContaminationRiskWheatRyeBarleyOats,"
				+ "        ContaminationRiskMaize,"
				+ "        ContaminationRiskAdditives,"
				+ "        ContaminationRiskGMAdditives,"
				+ "        ContaminationRiskArtificialFlavours,"
				+ "        ContaminationRiskPreservatives,"
				+ "        ContaminationRiskGlutamates,"
				+ "        ContaminationRiskMRM,"
				+ "        ContaminationRiskGMFoodstuffs,"
				+ "        ContaminationRiskIrradiatedFoodstuffs,"
				+ "        ContaminationRiskPalmOil,"
				+ "        ProcessedUsingEggBasedFiningAgents,"
				+ "        ProcessedUsingMilkBasedFiningAgents,"
				+ "        ProcessedUsingFishBasedFiningAgents,"
				+ "        ProcessedUsingPorkBasedFiningAgents,"
				+ "        ProcessedUsingCrustaceanBasedFiningAgents,"
				+ "        SuitabilityAndAllergensChecked,"
				+ "        LastReviewedDate,"
				+ "        EnergyKCal,"
				+ "        EnergyKJ,"
				+ "        TotalFat,"
				+ "        SaturatedFat,"
				+ "        Carbohydrates,"
				+ "        TotalSugars,"
				+ "        Sodium,"
				+ "        Protein,"
				+ "        Fibre,"
				+ "        Salt " + "from   tblProductNutrition where "
				+ " ProductID = " + productID;
		// The query text is built by appending productID, a long, so the statement only ever
		// filters on a numeric value. A productID with no matching row yields an empty result set
		// and leaves every control as it was.
		try {
			// Params.db_statement is a shared Statement, so running this query closes any result
			// set that was still open on that same statement.
			ResultSet resultSet = Params.db_statement
					.executeQuery(query);
			// Only the first row is read. If ProductID is not unique in tblProductNutrition, any
			// further rows are ignored.
			if (resultSet.next()) {
				// The flag columns are read as strings and only mapped to combo indexes further
				// down through getBooleanValueIndex. For a SQL NULL, getString returns null, and
				// that null is passed on unchanged.
				String vegetarian = resultSet.getString(1);
				String vegan = resultSet.getString(2);
				String coeliac = resultSet.getString(3);
				String lactoseIntolerant = resultSet.getString(4);
				String nutAllergy = resultSet.getString(5);
				String sesameAllergy = resultSet.getString(6);
				String organic = resultSet.getString(7);
				String kosher = resultSet.getString(8);
				String halal = resultSet.getString(9);
				String organicallyCertified = resultSet.getString(10);
				String kosherCertified = resultSet.getString(11);
				String halalCertified = resultSet.getString(12);
				String biodynamicallyCertified = resultSet.getString(13);
				String fairtradeCertified = resultSet.getString(14);
				String gmoCertified = resultSet.getString(15);
				String presenceOfGMO = resultSet.getString(16);
				String presenceOfIrradiation = resultSet.getString(17);
				String containsEgg = resultSet.getString(18);
				String containsFish = resultSet.getString(19);
				String containsCrustacean = resultSet.getString(20);
				String containsMollusc = resultSet.getString(21);
				String containsMilk = resultSet.getString(22);
				String containsPeanut = resultSet.getString(23);
				String containsTreeNut = resultSet.getString(24);
				String containsSesameSeed = resultSet.getString(25);
				String containsCelery = resultSet.getString(26);
				String containsMustard = resultSet.getString(27);
				String containsSoyabeans = resultSet.getString(28);
				String containsSulphite = resultSet.getString(29);
				String containsGluten = resultSet.getString(30);
				String containsLupin = resultSet.getString(31);
				String containsWheatRyeBarleyOats = resultSet
						.getString(32);
				String containsMaize = resultSet.getString(33);
				String containsAdditives = resultSet.getString(34);
				String containsGMAdditives = resultSet.getString(35);
				String containsArtificialFlavours = resultSet
						.getString(36);
				String containsPreservatives = resultSet.getString(37);
				String containsGlutamates = resultSet.getString(38);
				String containsMRM = resultSet.getString(39);
				String containsGMFoodstuffs = resultSet.getString(40);
				String containsIrradiatedFoodstuffs = resultSet
						.getString(41);
				String containsPalmOil = resultSet.getString(42);
				String containsAspartame = resultSet.getString(43);
				String containsBenzoates = resultSet.getString(44);
				String containsCacao = resultSet.getString(45);
				String containsCaffeine = resultSet.getString(46);
				String containsEggBasedFiningAgent = resultSet
						.getString(47);
				String containsGlycyrrhizinicAcid = resultSet
						.getString(48);
				String containsHydrogenatedVegetableOils = resultSet
						.getString(49);
				String containsECCompliantEgg = resultSet.getString(50);
				String containsMilkBasedFiningAgent = resultSet
						.getString(51);
				String containsSulphiteAmmoniaCaramel = resultSet
						.getString(52);
				String containsTitaniumDioxide = resultSet.getString(53);
				String contaminationRiskEgg = resultSet.getString(54);
				String contaminationRiskFish = resultSet.getString(55);
				String contaminationRiskCrustacean = resultSet
						.getString(56);
				String contaminationRiskMollusc = resultSet.getString(57);
				String contaminationRiskMilk = resultSet.getString(58);
				String contaminationRiskPeanut = resultSet.getString(59);
				String contaminationRiskTreeNut = resultSet.getString(60);
				String contaminationRiskSesameSeed = resultSet
						.getString(61);
				String contaminationRiskCelery = resultSet.getString(62);
				String contaminationRiskMustard = resultSet.getString(63);
				String contaminationRiskSoyabeans = resultSet
						.getString(64);
				String contaminationRiskSulphite = resultSet.getString(65);
				String contaminationRiskGluten = resultSet.getString(66);
				String contaminationRiskLupin = resultSet.getString(67);
				String contaminationRiskWheatRyeBarleyOats = resultSet
						.getString(68);
				String contaminationRiskMaize = resultSet.getString(69);
				String contaminationRiskAdditives = resultSet
						.getString(70);
				String contaminationRiskGMAdditives = resultSet
						.getString(71);
				String contaminationRiskArtificialFlavours = resultSet
						.getString(72);
				String contaminationRiskPreservatives = resultSet
						.getString(73);
				String contaminationRiskGlutamates = resultSet
						.getString(74);
				String contaminationRiskMRM = resultSet.getString(75);
				String contaminationRiskGMFoodstuffs = resultSet
						.getString(76);
				String contaminationRiskIrradiatedFoodstuffs = resultSet
						.getString(77);
				String contaminationRiskPalmOil = resultSet
						.getString(78);
				String processedUsingEggBasedFiningAgents = resultSet
						.getString(79);
				String processedUsingMilkBasedFiningAgents = resultSet
						.getString(80);
				String processedUsingFishBasedFiningAgents = resultSet
						.getString(81);
				String processedUsingPorkBasedFiningAgents = resultSet
						.getString(82);
				String processedUsingCrustaceanBasedFiningAgents = resultSet
						.getString(83);
				String suitabilityAndAllergensChecked = resultSet
						.getString(84);
				// Column 85 is read as a date. For a SQL NULL, getDate returns null, and that null
				// reaches setSelectedDate as is.
				lastReviewedDate.setSelectedDate(resultSet
						.getDate(85));
				// Columns 86 to 95 are read with getFloat, which returns 0 for a SQL NULL. A
				// missing nutrient value is therefore shown the same as a stored zero, with no way
				// to tell them apart on screen.
				energyKCal.setAmount(resultSet.getFloat(86));
				energyKJ.setAmount(resultSet.getFloat(87));
				totalFat.setAmount(resultSet.getFloat(88));
				saturatedFat.setAmount(resultSet.getFloat(89));
				carbohydrates.setAmount(resultSet.getFloat(90));
				totalSugars.setAmount(resultSet.getFloat(91));
				sodium.setAmount(resultSet.getFloat(92));
				protein.setAmount(resultSet.getFloat(93));
				fibre.setAmount(resultSet.getFloat(94));
				salt.setAmount(resultSet.getFloat(95));

				// The local String shadows the field of the same name, which is why the combo box
				// must be reached through this. Dropping the this prefix would resolve to the
				// String and the call would not compile.
				this.vegetarian.setSelectedIndex(getBooleanValueIndex(vegetarian));
				this.vegan.setSelectedIndex(getBooleanValueIndex(vegan));
				this.coeliac.setSelectedIndex(getBooleanValueIndex(coeliac));
				this.lactoseIntolerant.setSelectedIndex(getBooleanValueIndex(lactoseIntolerant));
				this.nutAllergy.setSelectedIndex(getBooleanValueIndex(nutAllergy));
				this.sesameAllergy.setSelectedIndex(getBooleanValueIndex(sesameAllergy));
				this.organic.setSelectedIndex(getBooleanValueIndex(organic));
				this.kosher.setSelectedIndex(getBooleanValueIndex(kosher));
				this.halal.setSelectedIndex(getBooleanValueIndex(halal));
				this.organicallyCertified.setSelectedIndex(getBooleanValueIndex(organicallyCertified));
				this.kosherCertified.setSelectedIndex(getBooleanValueIndex(kosherCertified));
				this.halalCertified.setSelectedIndex(getBooleanValueIndex(halalCertified));
				this.biodynamicallyCertified.setSelectedIndex(getBooleanValueIndex(biodynamicallyCertified));
				this.fairtradeCertified.setSelectedIndex(getBooleanValueIndex(fairtradeCertified));
				this.gmoCertified.setSelectedIndex(getBooleanValueIndex(gmoCertified));
				this.presenceOfGMO.setSelectedIndex(getBooleanValueIndex(presenceOfGMO));
				this.presenceOfIrradiation.setSelectedIndex(getBooleanValueIndex(presenceOfIrradiation));
				this.containsEgg.setSelectedIndex(getBooleanValueIndex(containsEgg));
				this.containsFish.setSelectedIndex(getBooleanValueIndex(containsFish));
				this.containsCrustacean.setSelectedIndex(getBooleanValueIndex(containsCrustacean));
				this.containsMollusc.setSelectedIndex(getBooleanValueIndex(containsMollusc));
				this.containsMilk.setSelectedIndex(getBooleanValueIndex(containsMilk));
				this.containsPeanut.setSelectedIndex(getBooleanValueIndex(containsPeanut));
				this.containsTreeNut.setSelectedIndex(getBooleanValueIndex(containsTreeNut));
				this.containsSesameSeed.setSelectedIndex(getBooleanValueIndex(containsSesameSeed));
				this.containsCelery.setSelectedIndex(getBooleanValueIndex(containsCelery));
				this.containsMustard.setSelectedIndex(getBooleanValueIndex(containsMustard));
				this.containsSoyabeans.setSelectedIndex(getBooleanValueIndex(containsSoyabeans));
				this.containsSulphite.setSelectedIndex(getBooleanValueIndex(containsSulphite));
				this.containsGluten.setSelectedIndex(getBooleanValueIndex(containsGluten));
				this.containsLupin.setSelectedIndex(getBooleanValueIndex(containsLupin));
				this.containsWheatRyeBarleyOats.setSelectedIndex(getBooleanValueIndex(containsWheatRyeBarleyOats));
				this.containsMaize.setSelectedIndex(getBooleanValueIndex(containsMaize));
				this.containsAdditives.setSelectedIndex(getBooleanValueIndex(containsAdditives));
				this.containsGMAdditives.setSelectedIndex(getBooleanValueIndex(containsGMAdditives));
				this.containsArtificialFlavours.setSelectedIndex(getBooleanValueIndex(containsArtificialFlavours));
				this.containsPreservatives.setSelectedIndex(getBooleanValueIndex(containsPreservatives));
				this.containsGlutamates.setSelectedIndex(getBooleanValueIndex(containsGlutamates));
				this.containsMRM.setSelectedIndex(getBooleanValueIndex(containsMRM));
				this.containsGMFoodstuffs.setSelectedIndex(getBooleanValueIndex(containsGMFoodstuffs));
				this.containsIrradiatedFoodstuffs.setSelectedIndex(getBooleanValueIndex(containsIrradiatedFoodstuffs));
				this.containsPalmOil.setSelectedIndex(getBooleanValueIndex(containsPalmOil));
				this.containsAspartame.setSelectedIndex(getBooleanValueIndex(containsAspartame));
				this.containsBenzoates.setSelectedIndex(getBooleanValueIndex(containsBenzoates));
				this.containsCacao.setSelectedIndex(getBooleanValueIndex(containsCacao));
				this.containsCaffeine.setSelectedIndex(getBooleanValueIndex(containsCaffeine));
				this.containsEggBasedFiningAgent.setSelectedIndex(getBooleanValueIndex(containsEggBasedFiningAgent));
				this.containsGlycyrrhizinicAcid.setSelectedIndex(getBooleanValueIndex(containsGlycyrrhizinicAcid));
				this.containsHydrogenatedVegetableOils.setSelectedIndex(getBooleanValueIndex(containsHydrogenatedVegetableOils));
				this.containsECCompliantEgg.setSelectedIndex(getBooleanValueIndex(containsECCompliantEgg));
				this.containsMilkBasedFiningAgent.setSelectedIndex(getBooleanValueIndex(containsMilkBasedFiningAgent));
				this.containsSulphiteAmmoniaCaramel.setSelectedIndex(getBooleanValueIndex(containsSulphiteAmmoniaCaramel));
				this.containsTitaniumDioxide.setSelectedIndex(getBooleanValueIndex(containsTitaniumDioxide));
				this.contaminationRiskEgg.setSelectedIndex(getBooleanValueIndex(contaminationRiskEgg));
				this.contaminationRiskFish.setSelectedIndex(getBooleanValueIndex(contaminationRiskFish));
				this.contaminationRiskCrustacean.setSelectedIndex(getBooleanValueIndex(contaminationRiskCrustacean));
				this.contaminationRiskMollusc.setSelectedIndex(getBooleanValueIndex(contaminationRiskMollusc));
				this.contaminationRiskMilk.setSelectedIndex(getBooleanValueIndex(contaminationRiskMilk));
				this.contaminationRiskPeanut.setSelectedIndex(getBooleanValueIndex(contaminationRiskPeanut));
				this.contaminationRiskTreeNut.setSelectedIndex(getBooleanValueIndex(contaminationRiskTreeNut));
				this.contaminationRiskSesameSeed.setSelectedIndex(getBooleanValueIndex(contaminationRiskSesameSeed));
				this.contaminationRiskCelery.setSelectedIndex(getBooleanValueIndex(contaminationRiskCelery));
				this.contaminationRiskMustard.setSelectedIndex(getBooleanValueIndex(contaminationRiskMustard));
				this.contaminationRiskSoyabeans.setSelectedIndex(getBooleanValueIndex(contaminationRiskSoyabeans));
				this.contaminationRiskSulphite.setSelectedIndex(getBooleanValueIndex(contaminationRiskSulphite));
				this.contaminationRiskGluten.setSelectedIndex(getBooleanValueIndex(contaminationRiskGluten));
				this.contaminationRiskLupin.setSelectedIndex(getBooleanValueIndex(contaminationRiskLupin));
				this.contaminationRiskWheatRyeBarleyOats.setSelectedIndex(getBooleanValueIndex(contaminationRiskWheatRyeBarleyOats));
				this.contaminationRiskMaize.setSelectedIndex(getBooleanValueIndex(contaminationRiskMaize));
				this.contaminationRiskAdditives.setSelectedIndex(getBooleanValueIndex(contaminationRiskAdditives));
				this.contaminationRiskGMAdditives.setSelectedIndex(getBooleanValueIndex(contaminationRiskGMAdditives));
				this.contaminationRiskArtificialFlavours.setSelectedIndex(getBooleanValueIndex(contaminationRiskArtificialFlavours));
				this.contaminationRiskPreservatives.setSelectedIndex(getBooleanValueIndex(contaminationRiskPreservatives));
				this.contaminationRiskGlutamates.setSelectedIndex(getBooleanValueIndex(contaminationRiskGlutamates));
				this.contaminationRiskMRM.setSelectedIndex(getBooleanValueIndex(contaminationRiskMRM));
				this.contaminationRiskGMFoodstuffs.setSelectedIndex(getBooleanValueIndex(contaminationRiskGMFoodstuffs));
				this.contaminationRiskIrradiatedFoodstuffs.setSelectedIndex(getBooleanValueIndex(contaminationRiskIrradiatedFoodstuffs));
				this.contaminationRiskPalmOil.setSelectedIndex(getBooleanValueIndex(contaminationRiskPalmOil));
				this.processedUsingEggBasedFiningAgents.setSelectedIndex(getBooleanValueIndex(processedUsingEggBasedFiningAgents));
				this.processedUsingMilkBasedFiningAgents.setSelectedIndex(getBooleanValueIndex(processedUsingMilkBasedFiningAgents));
				this.processedUsingFishBasedFiningAgents.setSelectedIndex(getBooleanValueIndex(processedUsingFishBasedFiningAgents));
				this.processedUsingPorkBasedFiningAgents.setSelectedIndex(getBooleanValueIndex(processedUsingPorkBasedFiningAgents));
				this.processedUsingCrustaceanBasedFiningAgents.setSelectedIndex(getBooleanValueIndex(processedUsingCrustaceanBasedFiningAgents));
				this.suitabilityAndAllergensChecked.setSelectedIndex(getBooleanValueIndex(suitabilityAndAllergensChecked));
			}
			// The result set is closed only on the normal path. If any read above throws, it stays
			// open until the shared statement runs its next query or is itself closed.
			resultSet.close();
		} catch (SQLException ex) {
			// The original SQLException is not attached as the cause, so its stack trace and any
			// chained exceptions are lost. Only the message, the SQL state and the error code
			// survive in the new message.
			throw new Exception(ex.getMessage() + " ["
					+ ex.getSQLState() + "] Database error code:"
					+ ex.getErrorCode());
		}
	}
	
    public void add() {

    }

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

	/**
	 * Writes the panel's current values to tblProductNutrition. It first checks whether a row
	 * exists for productID, then runs either an insert or an update that sets every column. A
	 * database failure is rethrown as a plain Exception that keeps the message, SQL state and
	 * vendor code.
	 */
	private void saveProductNutrition() throws Exception {

		// Insert is the default. It switches to update only when the lookup below returns at least
		// one row.
		boolean insert = true;

		// An existing row for this product means an update rather than an insert
		String sql =
				"select 0 from tblProductNutrition " +
						"where ProductID = " + productID;
		try {
			// This runs on the shared Params.db_statement, which is executed again for the save
			// below. Under JDBC, executing a Statement closes any ResultSet it still has open. So
			// the lookup must be fully read before the save runs.
			ResultSet rs = Params.db_statement.executeQuery(sql);
			// Only the presence of a row matters, so the query selects a constant instead of real
			// columns. Duplicate rows for one product still lead to a single update, and that
			// update changes all of them.
			if (rs.next()) {
				insert = false;
			}
			rs.close();
		}
		catch(SQLException e){
			// Example of the resulting message: "Table not found [42S02] Database error
			// code:1146". The original SQLException is not attached as the cause.
			throw new Exception(e.getMessage() + " [" + e.getSQLState() + "] Database error code:" + e.getErrorCode());
		}

		// Each value is spliced directly into the SQL text below. Whatever getBooleanDBValue
		// returns must therefore already be a valid SQL literal for its column, including for the
		// case where nothing is selected.
		String vegetarian = getBooleanDBValue( this.vegetarian.getSelectedIndex() );
		String vegan = getBooleanDBValue( this.vegan.getSelectedIndex() );
		String coeliac = getBooleanDBValue( this.coeliac.getSelectedIndex() );
		String lactoseIntolerant = getBooleanDBValue( this.lactoseIntolerant.getSelectedIndex() );
		String nutAllergy = getBooleanDBValue( this.nutAllergy.getSelectedIndex() );
		String sesameAllergy = getBooleanDBValue(this.sesameAllergy.getSelectedIndex() );
		String organic = getBooleanDBValue(this.organic.getSelectedIndex() );
		String kosher = getBooleanDBValue(this.kosher.getSelectedIndex() );
		String halal = getBooleanDBValue(this.halal.getSelectedIndex() );
		String organicallyCertified = getBooleanDBValue( this.organicallyCertified.getSelectedIndex() );
		String kosherCertified = getBooleanDBValue( this.kosherCertified.getSelectedIndex() );
		String halalCertified = getBooleanDBValue( this.halalCertified.getSelectedIndex() );
		String biodynamicallyCertified = getBooleanDBValue( this.biodynamicallyCertified.getSelectedIndex() );
		String fairtradeCertified = getBooleanDBValue( this.fairtradeCertified.getSelectedIndex() );
		String gmoCertified = getBooleanDBValue( this.gmoCertified.getSelectedIndex() );
		String presenceOfGMO = getBooleanDBValue( this.presenceOfGMO.getSelectedIndex() );
		String presenceOfIrradiation = getBooleanDBValue( this.presenceOfIrradiation.getSelectedIndex() );
		String containsEgg = getBooleanDBValue( this.containsEgg.getSelectedIndex() );
		String containsFish = getBooleanDBValue( this.containsFish.getSelectedIndex() );
		String containsCrustacean = getBooleanDBValue( this.containsCrustacean.getSelectedIndex() );
		String containsMollusc = getBooleanDBValue( this.containsMollusc.getSelectedIndex() );
		String containsMilk = getBooleanDBValue( this.containsMilk.getSelectedIndex() );
		String containsPeanut = getBooleanDBValue( this.containsPeanut.getSelectedIndex() );
		String containsTreeNut = getBooleanDBValue( this.containsTreeNut.getSelectedIndex() );
		String containsSesameSeed = getBooleanDBValue( this.containsSesameSeed.getSelectedIndex() );
		String containsCelery = getBooleanDBValue( this.containsCelery.getSelectedIndex() );
		String containsMustard = getBooleanDBValue( this.containsMustard.getSelectedIndex() );
		String containsSoyabeans = getBooleanDBValue( this.containsSoyabeans.getSelectedIndex() );
		String containsSulphite = getBooleanDBValue( this.containsSulphite.getSelectedIndex() );
		String containsGluten = getBooleanDBValue( this.containsGluten.getSelectedIndex() );
		String containsLupin = getBooleanDBValue( this.containsLupin.getSelectedIndex() );
		String containsWheatRyeBarleyOats = getBooleanDBValue( this.containsWheatRyeBarleyOats.getSelectedIndex() );
		String containsMaize = getBooleanDBValue( this.containsMaize.getSelectedIndex() );
		String containsAdditives = getBooleanDBValue( this.containsAdditives.getSelectedIndex() );
		String containsGMAdditives = getBooleanDBValue( this.containsGMAdditives.getSelectedIndex() );
		String containsArtificialFlavours = getBooleanDBValue( this.containsArtificialFlavours.getSelectedIndex() );
		String containsPreservatives = getBooleanDBValue( this.containsPreservatives.getSelectedIndex() );
		String containsGlutamates = getBooleanDBValue( this.containsGlutamates.getSelectedIndex() );
		String containsMRM = getBooleanDBValue( this.containsMRM.getSelectedIndex() );
		String containsGMFoodstuffs = getBooleanDBValue( this.containsGMFoodstuffs.getSelectedIndex() );
		String containsIrradiatedFoodstuffs = getBooleanDBValue( this.containsIrradiatedFoodstuffs.getSelectedIndex() );
		String containsPalmOil = getBooleanDBValue( this.containsPalmOil.getSelectedIndex() );
		String containsAspartame = getBooleanDBValue( this.containsAspartame.getSelectedIndex() );
		String containsBenzoates = getBooleanDBValue( this.containsBenzoates.getSelectedIndex() );
		String containsCacao = getBooleanDBValue( this.containsCacao.getSelectedIndex() );
		String containsCaffeine = getBooleanDBValue( this.containsCaffeine.getSelectedIndex() );
		String containsEggBasedFiningAgent = getBooleanDBValue( this.containsEggBasedFiningAgent.getSelectedIndex() );
		String containsGlycyrrhizinicAcid = getBooleanDBValue( this.containsGlycyrrhizinicAcid.getSelectedIndex() );
		String containsHydrogenatedVegetableOils = getBooleanDBValue( this.containsHydrogenatedVegetableOils.getSelectedIndex() );
		String containsECCompliantEgg = getBooleanDBValue( this.containsECCompliantEgg.getSelectedIndex() );
		String containsMilkBasedFiningAgent = getBooleanDBValue( this.containsMilkBasedFiningAgent.getSelectedIndex() );
		String containsSulphiteAmmoniaCaramel = getBooleanDBValue( this.containsSulphiteAmmoniaCaramel.getSelectedIndex() );
		String containsTitaniumDioxide = getBooleanDBValue( this.containsTitaniumDioxide.getSelectedIndex() );
		String contaminationRiskEgg = getBooleanDBValue( this.contaminationRiskEgg.getSelectedIndex() );
		String contaminationRiskFish = getBooleanDBValue( this.contaminationRiskFish.getSelectedIndex() );
		String contaminationRiskCrustacean = getBooleanDBValue( this.contaminationRiskCrustacean.getSelectedIndex() );
		String contaminationRiskMollusc = getBooleanDBValue( this.contaminationRiskMollusc.getSelectedIndex() );
		String contaminationRiskMilk = getBooleanDBValue( this.contaminationRiskMilk.getSelectedIndex() );
		String contaminationRiskPeanut = getBooleanDBValue( this.contaminationRiskPeanut.getSelectedIndex() );
		String contaminationRiskTreeNut = getBooleanDBValue( this.contaminationRiskTreeNut.getSelectedIndex() );
		String contaminationRiskSesameSeed = getBooleanDBValue( this.contaminationRiskSesameSeed.getSelectedIndex() );
		String contaminationRiskCelery = getBooleanDBValue( this.contaminationRiskCelery.getSelectedIndex() );
		String contaminationRiskMustard = getBooleanDBValue( this.contaminationRiskMustard.getSelectedIndex() );
		String contaminationRiskSoyabeans = getBooleanDBValue( this.contaminationRiskSoyabeans.getSelectedIndex() );
		String contaminationRiskSulphite = getBooleanDBValue( this.contaminationRiskSulphite.getSelectedIndex() );
		String contaminationRiskGluten = getBooleanDBValue( this.contaminationRiskGluten.getSelectedIndex() );
		String contaminationRiskLupin = getBooleanDBValue( this.contaminationRiskLupin.getSelectedIndex() );
		String contaminationRiskWheatRyeBarleyOats = getBooleanDBValue( this.contaminationRiskWheatRyeBarleyOats.getSelectedIndex() );
		String contaminationRiskMaize = getBooleanDBValue( this.contaminationRiskMaize.getSelectedIndex() );
		String contaminationRiskAdditives = getBooleanDBValue( this.contaminationRiskAdditives.getSelectedIndex() );
		String contaminationRiskGMAdditives = getBooleanDBValue( this.contaminationRiskGMAdditives.getSelectedIndex() );
		String contaminationRiskArtificialFlavours = getBooleanDBValue( this.contaminationRiskArtificialFlavours.getSelectedIndex() );
		String contaminationRiskPreservatives = getBooleanDBValue( this.contaminationRiskPreservatives.getSelectedIndex() );
		String contaminationRiskGlutamates = getBooleanDBValue( this.contaminationRiskGlutamates.getSelectedIndex() );
		String contaminationRiskMRM = getBooleanDBValue( this.contaminationRiskMRM.getSelectedIndex() );
		String contaminationRiskGMFoodstuffs = getBooleanDBValue( this.contaminationRiskGMFoodstuffs.getSelectedIndex() );
		String contaminationRiskIrradiatedFoodstuffs = getBooleanDBValue( this.contaminationRiskIrradiatedFoodstuffs.getSelectedIndex() );
		String contaminationRiskPalmOil = getBooleanDBValue( this.contaminationRiskPalmOil.getSelectedIndex() );
		// Besides the combos declared above, the fining-agent and checked flags are read the same
		// way. They are written to columns with matching names.
		String processedUsingEggBasedFiningAgents = getBooleanDBValue( this.processedUsingEggBasedFiningAgents.getSelectedIndex() );
		String processedUsingMilkBasedFiningAgents = getBooleanDBValue( this.processedUsingMilkBasedFiningAgents.getSelectedIndex() );
		String processedUsingFishBasedFiningAgents = getBooleanDBValue( this.processedUsingFishBasedFiningAgents.getSelectedIndex() );
		String processedUsingPorkBasedFiningAgents = getBooleanDBValue( this.processedUsingPorkBasedFiningAgents.getSelectedIndex() );
		String processedUsingCrustaceanBasedFiningAgents = getBooleanDBValue( this.processedUsingCrustaceanBasedFiningAgents.getSelectedIndex() );
		String suitabilityAndAllergensChecked = getBooleanDBValue( this.suitabilityAndAllergensChecked.getSelectedIndex() );

		// A throwaway field is used only to turn the selected date into the database form. The
		// formats are set before setDate so that getDBDate uses Params.dateDBFormat. Reordering
		// these calls could produce the date in the wrong format.
		LightDateField lastReviewedDate = new LightDateField();
		lastReviewedDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		lastReviewedDate.setDate(this.lastReviewedDate.getSelectedDate());

		// The string starts empty and is always replaced, because one of the two branches below
		// always runs.
		String saveStatement = "";
		if (insert) {

			// The column list and the values list are matched by position. Adding, removing or
			// moving a column means changing both lists in the same place, and adding the same
			// column to the update branch. Otherwise values land in the wrong columns, or the
			// counts no longer match and the insert fails.
			saveStatement =
					" insert into tblProductNutrition" +
							"\t(ProductID,    " +
							"Vegetarian,\t " +
							"Vegan,\t " +
							"Coeliac,\t " +
							"LactoseIntolerant,\t " +
							"NutAllergy,\t " +
							"SesameAllergy,\t " +
							"Organic,\t " +
							"Kosher,\t " +
							"Halal,\t " +
							"OrganicallyCertified,\t " +
							"KosherCertified,\t " +
							"HalalCertified,\t " +
							"BiodynamicallyCertified,\t " +
							"FairtradeCertified,\t " +
							"GMOCertified,\t " +
							"PresenceOfGMO,\t " +
							"PresenceOfIrradiation,\t " +
							"ContainsEgg,\t " +
							"ContainsFish,\t " +
							"ContainsCrustacean,\t " +
							"ContainsMollusc,\t " +
							"ContainsMilk,\t " +
							"ContainsPeanut,\t " +
							"ContainsTreeNut,\t " +
							"ContainsSesameSeed,\t " +
							"ContainsCelery,\t " +
							"ContainsMustard,\t " +
							"ContainsSoyabeans,\t " +
							"ContainsSulphite,\t " +
							"ContainsGluten,\t " +
							"ContainsLupin,\t " +
							"ContainsWheatRyeBarleyOats,\t " +
							"ContainsMaize,\t " +
							"ContainsAdditives,\t " +
							"ContainsGMAdditives,\t " +
							"ContainsArtificialFlavours,\t " +
							"ContainsPreservatives,\t " +
							"ContainsGlutamates,\t " +
							"ContainsMRM,\t " +
							"ContainsGMFoodstuffs,\t " +
							"ContainsIrradiatedFoodstuffs,\t " +
							"ContainsPalmOil,\t " +
							"ContainsAspartame,\t " +
							"ContainsBenzoates,\t " +
							"ContainsCacao,\t " +
							"ContainsCaffeine,\t " +
							"ContainsEggBasedFiningAgent,\t " +
							"ContainsGlycyrrhizinicAcid,\t " +
							"ContainsHydrogenatedVegetableOils,\t " +
							"ContainsECCompliantEgg,\t " +
							"ContainsMilkBasedFiningAgent,\t " +
							"ContainsSulphiteAmmoniaCaramel,\t " +
							"ContainsTitaniumDioxide,\t " +
							"ContaminationRiskEgg,\t " +
							"ContaminationRiskFish,\t " +
							"ContaminationRiskCrustacean,\t " +
							"ContaminationRiskMollusc,\t " +
							"ContaminationRiskMilk,\t " +
							"ContaminationRiskPeanut,\t " +
							"ContaminationRiskTreeNut,\t " +
							"ContaminationRiskSesameSeed,\t " +
							"ContaminationRiskCelery,\t " +
							"ContaminationRiskMustard,\t " +
							"ContaminationRiskSoyabeans,\t " +
							"ContaminationRiskSulphite,\t " +
							"ContaminationRiskGluten,\t " +
							"ContaminationRiskLupin,\t " +
							"ContaminationRiskWheatRyeBarleyOats,\t " +
							"ContaminationRiskMaize,\t " +
							"ContaminationRiskAdditives,\t " +
							"ContaminationRiskGMAdditives,\t " +
							"ContaminationRiskArtificialFlavours,\t " +
							"ContaminationRiskPreservatives,\t " +
							"ContaminationRiskGlutamates,\t " +
							"ContaminationRiskMRM,\t " +
							"ContaminationRiskGMFoodstuffs,\t " +
							"ContaminationRiskIrradiatedFoodstuffs,\t " +
							"ContaminationRiskPalmOil,\t " +
							"ProcessedUsingEggBasedFiningAgents,\t " +
							"ProcessedUsingMilkBasedFiningAgents,\t " +
							"ProcessedUsingFishBasedFiningAgents,\t " +
							"ProcessedUsingPorkBasedFiningAgents,\t " +
							"ProcessedUsingCrustaceanBasedFiningAgents,\t " +
							"SuitabilityAndAllergensChecked,    " +
							"LastReviewedDate,\t " +
							"EnergyKCal,\t " +
							"EnergyKJ,\t " +
							"TotalFat,\t " +
							"SaturatedFat,\t " +
							"Carbohydrates,\t " +
							"TotalSugars,\t " +
							"Sodium,\t " +
							"Protein,\t " +
							"Fibre,\t " +
							"Salt) " +
							"values (" +
								productID + "," +
								vegetarian + "," +
								vegan + "," +
								coeliac + "," +
								lactoseIntolerant + "," +
								nutAllergy + "," +
								sesameAllergy + "," +
								organic + "," +
								kosher + "," +
								halal + "," +
								organicallyCertified + "," +
								kosherCertified + "," +
								halalCertified + "," +
								biodynamicallyCertified + "," +
								fairtradeCertified + "," +
								gmoCertified + "," +
								presenceOfGMO + "," +
								presenceOfIrradiation + "," +
								containsEgg + "," +
								containsFish + "," +
								containsCrustacean + "," +
								containsMollusc + "," +
								containsMilk + "," +
								containsPeanut + "," +
								containsTreeNut + "," +
								containsSesameSeed + "," +
								containsCelery + "," +
								containsMustard + "," +
								containsSoyabeans + "," +
								containsSulphite + "," +
								containsGluten + "," +
								containsLupin + "," +
								containsWheatRyeBarleyOats + "," +
								containsMaize + "," +
								containsAdditives + "," +
								containsGMAdditives + "," +
								containsArtificialFlavours + "," +
								containsPreservatives + "," +
								containsGlutamates + "," +
								containsMRM + "," +
								containsGMFoodstuffs + "," +
								containsIrradiatedFoodstuffs + "," +
								containsPalmOil + "," +
								containsAspartame + "," +
								containsBenzoates + "," +
								containsCacao + "," +
								containsCaffeine + "," +
								containsEggBasedFiningAgent + "," +
								containsGlycyrrhizinicAcid + "," +
								containsHydrogenatedVegetableOils + "," +
								containsECCompliantEgg + "," +
								containsMilkBasedFiningAgent + "," +
								containsSulphiteAmmoniaCaramel + "," +
								containsTitaniumDioxide + "," +
								contaminationRiskEgg + "," +
								contaminationRiskFish + "," +
								contaminationRiskCrustacean + "," +
								contaminationRiskMollusc + "," +
								contaminationRiskMilk + "," +
								contaminationRiskPeanut + "," +
								contaminationRiskTreeNut + "," +
								contaminationRiskSesameSeed + "," +
								contaminationRiskCelery + "," +
								contaminationRiskMustard + "," +
								contaminationRiskSoyabeans + "," +
								contaminationRiskSulphite + "," +
								contaminationRiskGluten + "," +
								contaminationRiskLupin + "," +
								contaminationRiskWheatRyeBarleyOats + "," +
								contaminationRiskMaize + "," +
								contaminationRiskAdditives + "," +
								contaminationRiskGMAdditives + "," +
								contaminationRiskArtificialFlavours + "," +
								contaminationRiskPreservatives + "," +
								contaminationRiskGlutamates + "," +
								contaminationRiskMRM + "," +
								contaminationRiskGMFoodstuffs + "," +
								contaminationRiskIrradiatedFoodstuffs + "," +
								contaminationRiskPalmOil + "," +
								processedUsingEggBasedFiningAgents + "," +
								processedUsingMilkBasedFiningAgents + "," +
								processedUsingFishBasedFiningAgents + "," +
								processedUsingPorkBasedFiningAgents + "," +
								processedUsingCrustaceanBasedFiningAgents + "," +
								suitabilityAndAllergensChecked + "," +
								lastReviewedDate.getDBDate() + "," +
								energyKCal.getAmount() + "," +
								energyKJ.getAmount() + "," +
								totalFat.getAmount() + "," +
								saturatedFat.getAmount() + "," +
								carbohydrates.getAmount() + "," +
								totalSugars.getAmount() + "," +
								sodium.getAmount() + "," +
								protein.getAmount() + "," +
								fibre.getAmount() + "," +
								salt.getAmount() +
							")";
		}
		else {
			// The update sets every column except ProductID, using the same values as the insert.
			// Saving an unchanged panel therefore rewrites the row with identical data. Any column
			// added to the insert must also be added here, or updates will leave it unchanged.
			saveStatement =
					" update tblProductNutrition set" +
							"    Vegetarian = " + vegetarian + "," +
							"\t     Vegan = " + vegan + "," +
							"\t     Coeliac = " + coeliac + "," +
							"\t     LactoseIntolerant = " + lactoseIntolerant + "," +
							"\t     NutAllergy = " + nutAllergy + "," +
							"\t     SesameAllergy = " + sesameAllergy + "," +
							"\t     Organic = " + organic + "," +
							"\t     Kosher = " + kosher + "," +
							"\t     Halal = " + halal + "," +
							"\t     OrganicallyCertified = " + organicallyCertified + "," +
							"\t     KosherCertified = " + kosherCertified + "," +
							"\t     HalalCertified = " + halalCertified + "," +
							"\t     BiodynamicallyCertified = " + biodynamicallyCertified + "," +
							"\t     FairtradeCertified = " + fairtradeCertified + "," +
							"\t     GMOCertified = " + gmoCertified + "," +
							"\t     PresenceOfGMO = " + presenceOfGMO + "," +
							"\t     PresenceOfIrradiation = " + presenceOfIrradiation + "," +
							"\t     ContainsEgg = " + containsEgg + "," +
							"\t     ContainsFish = " + containsFish + "," +
							"\t     ContainsCrustacean = " + containsCrustacean + "," +
							"\t     ContainsMollusc = " + containsMollusc + "," +
							"\t     ContainsMilk = " + containsMilk + "," +
							"\t     ContainsPeanut = " + containsPeanut + "," +
							"\t     ContainsTreeNut = " + containsTreeNut + "," +
							"\t     ContainsSesameSeed = " + containsSesameSeed + "," +
							"\t     ContainsCelery = " + containsCelery + "," +
							"\t     ContainsMustard = " + containsMustard + "," +
							"\t     ContainsSoyabeans = " + containsSoyabeans + "," +
							"\t     ContainsSulphite = " + containsSulphite + "," +
							"\t     ContainsGluten = " + containsGluten + "," +
							"\t     ContainsLupin = " + containsLupin + "," +
							"\t     ContainsWheatRyeBarleyOats = " + containsWheatRyeBarleyOats + "," +
							"\t     ContainsMaize = " + containsMaize + "," +
							"\t     ContainsAdditives = " + containsAdditives + "," +
							"\t     ContainsGMAdditives = " + containsGMAdditives + "," +
							"\t     ContainsArtificialFlavours = " + containsArtificialFlavours + "," +
							"\t     ContainsPreservatives = " + containsPreservatives + "," +
							"\t     ContainsGlutamates = " + containsGlutamates + "," +
							"\t     ContainsMRM = " + containsMRM + "," +
							"\t     ContainsGMFoodstuffs = " + containsGMFoodstuffs + "," +
							"\t     ContainsIrradiatedFoodstuffs = " + containsIrradiatedFoodstuffs + "," +
							"\t     ContainsPalmOil = " + containsPalmOil + "," +
							"\t     ContainsAspartame = " + containsAspartame + "," +
							"\t     ContainsBenzoates = " + containsBenzoates + "," +
							"\t     ContainsCacao = " + containsCacao + "," +
							"\t     ContainsCaffeine = " + containsCaffeine + "," +
							"\t     ContainsEggBasedFiningAgent = " + containsEggBasedFiningAgent + "," +
							"\t     ContainsGlycyrrhizinicAcid = " + containsGlycyrrhizinicAcid + "," +
							"\t     ContainsHydrogenatedVegetableOils = " + containsHydrogenatedVegetableOils + "," +
							"\t     ContainsECCompliantEgg = " + containsECCompliantEgg + "," +
							"\t     ContainsMilkBasedFiningAgent = " + containsMilkBasedFiningAgent + "," +
							"\t     ContainsSulphiteAmmoniaCaramel = " + containsSulphiteAmmoniaCaramel + "," +
							"\t     ContainsTitaniumDioxide = " + containsTitaniumDioxide + "," +
							"\t     ContaminationRiskEgg = " + contaminationRiskEgg + "," +
							"\t     ContaminationRiskFish = " + contaminationRiskFish + "," +
							"\t     ContaminationRiskCrustacean = " + contaminationRiskCrustacean + "," +
							"\t     ContaminationRiskMollusc = " + contaminationRiskMollusc + "," +
							"\t     ContaminationRiskMilk = " + contaminationRiskMilk + "," +
							"\t     ContaminationRiskPeanut = " + contaminationRiskPeanut + "," +
							"\t     ContaminationRiskTreeNut = " + contaminationRiskTreeNut + "," +
							"\t     ContaminationRiskSesameSeed = " + contaminationRiskSesameSeed + "," +
							"\t     ContaminationRiskCelery = " + contaminationRiskCelery + "," +
							"\t     ContaminationRiskMustard = " + contaminationRiskMustard + "," +
							"\t     ContaminationRiskSoyabeans = " + contaminationRiskSoyabeans + "," +
							"\t     ContaminationRiskSulphite = " + contaminationRiskSulphite + "," +
							"\t     ContaminationRiskGluten = " + contaminationRiskGluten + "," +
							"\t     ContaminationRiskLupin = " + contaminationRiskLupin + "," +
							"\t     ContaminationRiskWheatRyeBarleyOats = " + contaminationRiskWheatRyeBarleyOats + "," +
							"\t     ContaminationRiskMaize = " + contaminationRiskMaize + "," +
							"\t     ContaminationRiskAdditives = " + contaminationRiskAdditives + "," +
							"\t     ContaminationRiskGMAdditives = " + contaminationRiskGMAdditives + "," +
							"\t     ContaminationRiskArtificialFlavours = " + contaminationRiskArtificialFlavours + "," +
							"\t     ContaminationRiskPreservatives = " + contaminationRiskPreservatives + "," +
							"\t     ContaminationRiskGlutamates = " + contaminationRiskGlutamates + "," +
							"\t     ContaminationRiskMRM = " + contaminationRiskMRM + "," +
							"\t     ContaminationRiskGMFoodstuffs = " + contaminationRiskGMFoodstuffs + "," +
							"\t     ContaminationRiskIrradiatedFoodstuffs = " + contaminationRiskIrradiatedFoodstuffs + "," +
							"\t     ContaminationRiskPalmOil = " + contaminationRiskPalmOil + "," +
							"\t     ProcessedUsingEggBasedFiningAgents = " + processedUsingEggBasedFiningAgents + "," +
							"\t     ProcessedUsingMilkBasedFiningAgents = " + processedUsingMilkBasedFiningAgents + "," +
							"\t     ProcessedUsingFishBasedFiningAgents = " + processedUsingFishBasedFiningAgents + "," +
							"\t     ProcessedUsingPorkBasedFiningAgents = " + processedUsingPorkBasedFiningAgents + "," +
							"\t     ProcessedUsingCrustaceanBasedFiningAgents = " + processedUsingCrustaceanBasedFiningAgents + "," +
							"\t     SuitabilityAndAllergensChecked = " + suitabilityAndAllergensChecked + "," +
							"        LastReviewedDate = " + lastReviewedDate.getDBDate() + "," +
							"\t     EnergyKCal = " + energyKCal.getAmount() + "," +
							"\t     EnergyKJ = " + energyKJ.getAmount() + "," +
							"\t     TotalFat = " + totalFat.getAmount() + "," +
							"\t     SaturatedFat = " + saturatedFat.getAmount() + "," +
							"\t     Carbohydrates = " + carbohydrates.getAmount() + "," +
							"\t     TotalSugars = " + totalSugars.getAmount() + "," +
							"\t     Sodium = " + sodium.getAmount() + "," +
							"\t     Protein = " + protein.getAmount() + "," +
							"\t     Fibre = " + fibre.getAmount() + "," +
							"\t     Salt = " + salt.getAmount() + " " +
							"where  ProductID = " + productID;

		}

		// Both branches run through this one call on the shared statement. The save only takes
		// effect if that statement's connection commits, which this method does not do itself.
		try {
			Params.db_statement.executeUpdate(saveStatement);
		}
		catch(SQLException e){
			// Same message format as the lookup failure, so callers see one style of database
			// error from either step.
			throw new Exception(e.getMessage() + " [" + e.getSQLState() + "] Database error code:" + e.getErrorCode());
		}
		catch(Exception e){
			throw e;
		}
	}
    
    /**
     * Reports whether anything on the panel differs from the stored row or from any of the child
     * sections. Returns true if any value differs. Returns false when nothing differs, and also
     * when the query throws, so a database error reads as "unchanged". Every check runs, because
     * the flag is set rather than returned early. This means every child's modified() is always
     * called.
     */
    public boolean modified(){
    	// Collects the result so that all comparisons, including those in the child sections,
    	// still run after the first difference.
    	boolean modifiedFlag=false;
    	// Stored values start as empty strings and zeros. If foundProduct is false, or the query
    	// returns no row, the form is compared against blanks, so any entered value counts as a
    	// change for a new product.
    	String productCode="", stemCode="", description="", sazeracDescription="", variety="", variant="", commodityCode="", bottleBarcode="", innerCaseBarcode="", caseBarcode="", bottleDutyStampCode="", sageProductCodeBottle="", sageProductCodeCase="", 
    	supplierCode="",storageTemperature="", legalName="", countryOfOrigin="", lotNumberLocation="", lotNumberSequence="", bottleHeight="", bottleWidth="", bottleDepth="", innerPackHeight="", innerPackWidth="", innerPackDepth="", 
    	caseHeight="", caseWidth="", caseDepth="", palletHeight="", palletWidth="", palletDepth="", otherWeightBottleDescription="", otherWeightBottleDescription2="", otherWeightBottleDescription3="", otherWeightInnerPackDescription="", 
    	otherWeightInnerPackDescription2="", otherWeightInnerPackDescription3="", otherWeightCaseDescription="", otherWeightCaseDescription2="", otherWeightCaseDescription3="";
    	// getInt returns 0 for a NULL column, so NULL and 0 are the same here. An untouched number
    	// field on a NULL column stays unchanged as long as the field also reports 0.
    	int supplierID=0, brandID=0, productCategoryID=0, productLevelID=0, palletTypeID=0, bottlesPerInnerPack=0, innerPacksPerCase=0,
    	bottlesPerCase=0, casesPerLayer=0, layersPerPalletInbound=0, casesPerPalletInbound=0,
    	layersPerPalletOutbound=0, casesPerPalletOutbound=0, dutyTypeID=0, shelfLifeDaysFromProduction=0, shelfLifeDaysOnceOpened=0;
    	// getFloat returns 0 for NULL in the same way. These are compared with != after casting
    	// the field amount to float, so the values must match exactly. No tolerance is applied
    	// except to caseDuty.
    	float alcoholByVolume=0F, volumeOfLiquid=0F, leadTimeInWeeks=0F, bottleWeight=0F, innerPackWeight=0F, caseWeight=0F, palletWeight=0F, glassWeightBottle=0F, cardboardWeightBottle=0F, metalWeightBottle=0F, corkWeightBottle=0F, plasticWeightBottle=0F, woodWeightBottle=0F, steelWeightBottle=0F, waxWeightBottle=0F, ceramicWeightBottle=0F, rubberWeightBottle=0F, otherWeightBottle=0F, otherWeightBottle2=0F, otherWeightBottle3=0F, cardboardWeightInnerPack=0F, plasticWeightInnerPack=0F, woodWeightInnerPack=0F, steelWeightInnerPack=0F, aluminiumWeightInnerPack=0F, otherWeightInnerPack=0F, otherWeightInnerPack2=0F, otherWeightInnerPack3=0F, cardboardWeightCase=0F, plasticWeightCase=0F, woodWeightCase=0F, cardboardLabelWeightCase=0F, otherWeightCase=0F, otherWeightCase2=0F, otherWeightCase3=0F, woodWeightOther=0F, plasticWeightOther=0F, rawMaterialCost=0F; 
    	boolean inactive, primarySKU, includeOnRollingStockRpt, legalDueDiligence, detailsComplete;
    	// Case duty is held as a double and rounded on both sides before comparison. For example,
    	// a stored 1.234 and a typed 1.23 both become 1.23, so they count as unchanged.
    	double caseDuty=0.0;
    	
    	// Flags default to false. Only an exact "T" from the row turns one on, so NULL, "F" or any
    	// other text all read as unticked.
    	inactive=false;primarySKU=false;includeOnRollingStockRpt=false;legalDueDiligence=false;detailsComplete=false;
    	
    	//pull back master data record
    	if (foundProduct){
    		// The column order here fixes the indexes used by the getters below, from 1 to 100.
    		// Inserting or moving a column means renumbering every getter after it.
    		String SQLStmt=" select ProductCode, "+
    			       "        StemCode, "+
    			       "        Description, "+
    			       "        SupplierID, "+
    			       "        Inactive, "+
    			       "        PrimarySKU, "+
    			       "        IncludeOnRollingStockRpt, "+
    			       "        SazeracDescription, "+
    			       "        BrandID, "+
    			       "        ProductCategoryID, "+
    			       "        Variety, "+
    			       "        Variant, "+
    			       "        AlcoholByVolume, "+
    			       "        VolumeOfLiquid, "+
    			       "        ProductLevelID, "+
    			       "        PalletTypeID, "+
    			       "        BottlesPerInnerPack, "+
    			       "        InnerPacksPerCase, "+
    			       "        BottlesPerCase, "+
    			       "        CasesPerLayer, "+
    			       "        LayersPerPalletInbound, "+
    			       "        CasesPerPalletInbound, "+
    			       "        LayersPerPalletOutbound, "+
    			       "        CasesPerPalletOutbound, "+
    			       "        DutyTypeID, "+
    			       "        CaseDuty, "+
    			       "        LeadTimeInWeeks, "+
    			       "        CommodityCode, "+
    			       "        BottleBarcode, "+
    			       "        InnerCaseBarcode, "+
    			       "        CaseBarcode, "+
    			       "        BottleDutyStampCode, "+
    			       "        SageProductCodeBottle, "+
    			       "        SageProductCodeCase, "+
    			       "        SupplierCode, "+
    			       "        StorageTemperature, "+
    			       "        LegalName, "+
    			       "        CountryOfOrigin, "+
    			       "        LotNumberLocation, "+
    			       "        LotNumberSequence, "+
    			       "        ShelfLifeDaysFromProduction, "+
    			       "        ShelfLifeDaysOnceOpened, "+
    			       "        LegalDueDiligence, "+
    			       "        DetailsComplete, "+
    			       "        BottleWeight, "+
    			       "        BottleHeight, "+
    			       "        BottleWidth, "+
    			       "        BottleDepth, "+
    			       "        InnerPackWeight, "+
    			       "        InnerPackHeight, "+
    			       "        InnerPackWidth, "+
    			       "        InnerPackDepth, "+
    			       "        CaseWeight, "+
    			       "        CaseHeight, "+
    			       "        CaseWidth, "+
    			       "        CaseDepth, "+
    			       "        PalletWeight, "+
    			       "        PalletHeight, "+
    			       "        PalletWidth, "+
    			       "        PalletDepth, "+
    			       "        GlassWeightBottle, "+
    			       "        CardboardWeightBottle, "+
    			       "        MetalWeightBottle, "+
    			       "        CorkWeightBottle, "+
    			       "        PlasticWeightBottle, "+
    			       "        WoodWeightBottle, "+
    			       "        SteelWeightBottle, "+
    			       "        WaxWeightBottle, "+
    			       "        CeramicWeightBottle, "+
    			       "        RubberWeightBottle, "+
    			       "        OtherWeightBottleDescription, "+
    			       "        OtherWeightBottle, "+
    			       "        OtherWeightBottleDescription2, "+
    			       "        OtherWeightBottle2, "+
    			       "        OtherWeightBottleDescription3, "+
    			       "        OtherWeightBottle3, "+
    			       "        CardboardWeightInnerPack, "+
    			       "        PlasticWeightInnerPack, "+
    			       "        WoodWeightInnerPack, "+
    			       "        SteelWeightInnerPack, "+
    			       "        AluminiumWeightInnerPack, "+
    			       "        OtherWeightInnerPackDescription, "+
    			       "        OtherWeightInnerPack, "+
    			       "        OtherWeightInnerPackDescription2, "+
    			       "        OtherWeightInnerPack2, "+
    			       "        OtherWeightInnerPackDescription3, "+
    			       "        OtherWeightInnerPack3, "+
    			       "        CardboardWeightCase, "+
    			       "        PlasticWeightCase, "+
    			       "        WoodWeightCase, "+
    			       "        CardboardLabelWeightCase, "+
    			       "        OtherWeightCaseDescription, "+
    			       "        OtherWeightCase, "+
    			       "        OtherWeightCaseDescription2, "+
    			       "        OtherWeightCase2, "+
    			       "        OtherWeightCaseDescription3, "+
    			       "        OtherWeightCase3, "+
    			       "        WoodWeightOther, "+
    			       "        PlasticWeightOther, "+
    			       "        RawMaterialCost "+
    			       "from   tblProduct "+
    			       "where  ID = "+productID;
    		// Any failure while querying or reading, including a bad column index or type, falls
    		// to the catch block. The method then returns false at once, and no comparisons or
    		// child checks run.
    		try{
    			// Uses the shared statement in Params. Opening another result set on the same
    			// statement closes this one, so nothing else may run on it until res.close().
    			ResultSet res = Params.db_statement.executeQuery(SQLStmt);
				// At most one row is read. If there is none, all locals keep their empty or zero
				// defaults.
				if(res.next()){
					productCode=res.getString(1);
					stemCode=res.getString(2);
					description=res.getString(3);
					supplierID=res.getInt(4);
					// Flag columns are read as text and decoded after all the getters, once every
					// column has been fetched in order.
					String inactiveStr=res.getString(5);
					String primarySKUStr=res.getString(6);
					String includeOnRollingStockRptStr=res.getString(7);
					sazeracDescription=res.getString(8);
					brandID=res.getInt(9);
					productCategoryID=res.getInt(10);
					variety=res.getString(11);
					variant=res.getString(12);
					// Alcohol by volume and volume of liquid are read as float so they can be
					// compared exactly with the cast field amounts.
					alcoholByVolume=res.getFloat(13);
					volumeOfLiquid=res.getFloat(14);
					productLevelID=res.getInt(15);
					palletTypeID=res.getInt(16);
					bottlesPerInnerPack=res.getInt(17);
					innerPacksPerCase=res.getInt(18);
					bottlesPerCase=res.getInt(19);
					casesPerLayer=res.getInt(20);
					layersPerPalletInbound=res.getInt(21);
					casesPerPalletInbound=res.getInt(22);
					layersPerPalletOutbound=res.getInt(23);
					casesPerPalletOutbound=res.getInt(24);
					dutyTypeID=res.getInt(25);
					// Read as double to match the caseDuty local and the rounding comparison.
					caseDuty=res.getDouble(26);
					leadTimeInWeeks=res.getFloat(27);
					commodityCode=res.getString(28);
					bottleBarcode=res.getString(29);
					innerCaseBarcode=res.getString(30);
					caseBarcode=res.getString(31);
					bottleDutyStampCode=res.getString(32);
					sageProductCodeBottle=res.getString(33);
					sageProductCodeCase=res.getString(34);
					supplierCode=res.getString(35);
					storageTemperature=res.getString(36);
					legalName=res.getString(37);
					countryOfOrigin=res.getString(38);
					lotNumberLocation=res.getString(39);
					lotNumberSequence=res.getString(40);
					shelfLifeDaysFromProduction=res.getInt(41);
					shelfLifeDaysOnceOpened=res.getInt(42);
					String legalDueDiligenceStr=res.getString(43);
					String detailsCompleteStr=res.getString(44);
					bottleWeight=res.getFloat(45);
					// Dimension columns are strings, unlike the weight column just before them.
					bottleHeight=res.getString(46);
					bottleWidth=res.getString(47);
					bottleDepth=res.getString(48);
					innerPackWeight=res.getFloat(49);
					innerPackHeight=res.getString(50);
					innerPackWidth=res.getString(51);
					innerPackDepth=res.getString(52);
					caseWeight=res.getFloat( 53);
					caseHeight=res.getString(54);
					caseWidth=res.getString(55);
					caseDepth=res.getString(56);
					palletWeight=res.getFloat(57);
					palletHeight=res.getString(58);
					palletWidth=res.getString(59);
					palletDepth=res.getString(60);
					glassWeightBottle=res.getFloat(61);
					cardboardWeightBottle=res.getFloat(62);
					metalWeightBottle=res.getFloat(63);
					corkWeightBottle=res.getFloat(64);
					plasticWeightBottle=res.getFloat(65);
					woodWeightBottle=res.getFloat(66);
					steelWeightBottle=res.getFloat(67);
					waxWeightBottle=res.getFloat(68);
					ceramicWeightBottle=res.getFloat(69);
					rubberWeightBottle=res.getFloat(70);
					otherWeightBottleDescription=res.getString(71);
					otherWeightBottle=res.getFloat(72);
					otherWeightBottleDescription2=res.getString(73);
					otherWeightBottle2=res.getFloat(74);
					otherWeightBottleDescription3=res.getString(75);
					otherWeightBottle3=res.getFloat(76);
					cardboardWeightInnerPack=res.getFloat(77);
					plasticWeightInnerPack=res.getFloat(78);
					woodWeightInnerPack=res.getFloat(79);
					steelWeightInnerPack=res.getFloat(80);
					aluminiumWeightInnerPack=res.getFloat(81);
					otherWeightInnerPackDescription=res.getString(82);
					otherWeightInnerPack=res.getFloat(83);
					otherWeightInnerPackDescription2=res.getString(84);
					otherWeightInnerPack2=res.getFloat(85);
					otherWeightInnerPackDescription3=res.getString(86);
					otherWeightInnerPack3=res.getFloat(87);
					cardboardWeightCase=res.getFloat(88);
					plasticWeightCase=res.getFloat(89);
					woodWeightCase=res.getFloat(90);
					cardboardLabelWeightCase=res.getFloat(91);
					otherWeightCaseDescription=res.getString(92);
					otherWeightCase=res.getFloat(93);
					otherWeightCaseDescription2=res.getString(94);
					otherWeightCase2=res.getFloat(95);
					otherWeightCaseDescription3=res.getString(96);
					otherWeightCase3 =res.getFloat(97);
					woodWeightOther=res.getFloat(98);
					plasticWeightOther=res.getFloat(99);
					rawMaterialCost=res.getFloat(100);
					
					// Each text column is trimmed and NULL becomes "". This is needed because the
					// comparisons call equals on these locals, which would throw on null. The
					// catch would then report "unchanged", so a NULL text column would hide every
					// edit.
					if (productCode!=null)
						productCode=productCode.trim();
					else
						productCode="";
					
					if (stemCode!=null)
						stemCode=stemCode.trim();
					else
						stemCode="";
					
					if (description!=null)
						description=description.trim();
					else
						description="";
					
					if (sazeracDescription!=null)
						sazeracDescription=sazeracDescription.trim();
					else
						sazeracDescription="";
					
					if (variety!=null)
						variety=variety.trim();
					else
						variety="";
					
					if (variant!=null)
						variant=variant.trim();
					else
						variant="";
					
					if (commodityCode!=null)
						commodityCode=commodityCode.trim();
					else
						commodityCode="";
					
					if (bottleBarcode!=null)
						bottleBarcode=bottleBarcode.trim();
					else
						bottleBarcode="";
					
					if (innerCaseBarcode!=null)
						innerCaseBarcode=innerCaseBarcode.trim();
					else
						innerCaseBarcode="";
					
					if (caseBarcode!=null)
						caseBarcode=caseBarcode.trim();
					else
						caseBarcode="";
					
					if (bottleDutyStampCode!=null)
						bottleDutyStampCode=bottleDutyStampCode.trim();
					else
						bottleDutyStampCode="";
					
					if (sageProductCodeBottle!=null)
						sageProductCodeBottle=sageProductCodeBottle.trim();
					else
						sageProductCodeBottle="";
					
					if (sageProductCodeCase!=null)
						sageProductCodeCase=sageProductCodeCase.trim();
					else
						sageProductCodeCase="";
					
					if (supplierCode!=null)
						supplierCode=supplierCode.trim();
					else
						supplierCode="";
					
					if (storageTemperature!=null)
						storageTemperature=storageTemperature.trim();
					else
						storageTemperature="";
					
					if (legalName!=null)
						legalName=legalName.trim();
					else
						legalName="";
					
					if (countryOfOrigin!=null)
						countryOfOrigin=countryOfOrigin.trim();
					else
						countryOfOrigin="";
					
					if (lotNumberLocation!=null)
						lotNumberLocation=lotNumberLocation.trim();
					else
						lotNumberLocation="";
					
					if (lotNumberSequence!=null)
						lotNumberSequence=lotNumberSequence.trim();
					else
						lotNumberSequence="";
					
					if (bottleHeight!=null)
						bottleHeight=bottleHeight.trim();
					else
						bottleHeight="";
					
					if (bottleWidth!=null)
						bottleWidth=bottleWidth.trim();
					else
						bottleWidth="";
					
					if (bottleDepth!=null)
						bottleDepth=bottleDepth.trim();
					else
						bottleDepth="";
					
					if (innerPackHeight!=null)
						innerPackHeight=innerPackHeight.trim();
					else
						innerPackHeight="";
					
					if (innerPackWidth!=null)
						innerPackWidth=innerPackWidth.trim();
					else
						innerPackWidth="";
					
					if (innerPackDepth!=null)
						innerPackDepth=innerPackDepth.trim();
					else
						innerPackDepth="";
					
					if (caseHeight!=null)
						caseHeight=caseHeight.trim();
					else
						caseHeight="";
					
					if (caseWidth!=null)
						caseWidth=caseWidth.trim();
					else
						caseWidth="";
					
					if (caseDepth!=null)
						caseDepth=caseDepth.trim();
					else
						caseDepth="";
					
					if (palletHeight!=null)
						palletHeight=palletHeight.trim();
					else
						palletHeight="";
					
					if (palletWidth!=null)
						palletWidth=palletWidth.trim();
					else
						palletWidth="";
					
					if (palletDepth!=null)
						palletDepth=palletDepth.trim();
					else
						palletDepth="";
					
					if (otherWeightBottleDescription!=null)
						otherWeightBottleDescription=otherWeightBottleDescription.trim();
					else
						otherWeightBottleDescription="";
					
					if (otherWeightBottleDescription2!=null)
						otherWeightBottleDescription2=otherWeightBottleDescription2.trim();
					else
						otherWeightBottleDescription2="";
					
					if (otherWeightBottleDescription3!=null)
						otherWeightBottleDescription3=otherWeightBottleDescription3.trim();
					else
						otherWeightBottleDescription3="";
					
					if (otherWeightInnerPackDescription!=null)
						otherWeightInnerPackDescription=otherWeightInnerPackDescription.trim();
					else
						otherWeightInnerPackDescription="";
					
					if (otherWeightInnerPackDescription2!=null)
						otherWeightInnerPackDescription2=otherWeightInnerPackDescription2.trim();
					else
						otherWeightInnerPackDescription2="";
					
					if (otherWeightInnerPackDescription3!=null)
						otherWeightInnerPackDescription3=otherWeightInnerPackDescription3.trim();
					else
						otherWeightInnerPackDescription3="";
					
					if (otherWeightCaseDescription!=null)
						otherWeightCaseDescription=otherWeightCaseDescription.trim();
					else
						otherWeightCaseDescription="";
					
					if (otherWeightCaseDescription2!=null)
						otherWeightCaseDescription2=otherWeightCaseDescription2.trim();
					else
						otherWeightCaseDescription2="";

					if (otherWeightCaseDescription3!=null)
						otherWeightCaseDescription3=otherWeightCaseDescription3.trim();
					else
						otherWeightCaseDescription3="";
					
					// The nested ifs guard against NULL. A null flag column leaves the flag false.
					if (inactiveStr!=null)
						if (inactiveStr.equals("T"))
							inactive=true;

					if (primarySKUStr!=null)
						if (primarySKUStr.equals("T"))
							primarySKU=true;

					if (includeOnRollingStockRptStr!=null)
						if (includeOnRollingStockRptStr.equals("T"))
							includeOnRollingStockRpt=true;

					if (legalDueDiligenceStr!=null)
						if (legalDueDiligenceStr.equals("T"))
							legalDueDiligence=true;

					if (detailsCompleteStr!=null)
						if (detailsCompleteStr.equals("T"))
							detailsComplete=true;
				}
				// Closed only on success. On an exception the result set is left for the statement
				// to close the next time it is reused.
				res.close();
			}catch(Exception ex){return false;}
    	}
    	
    	// Text fields are compared after trimming, because the stored values were trimmed above.
    	if (!productCode.equals(this.productCode.getText().trim()))
    		modifiedFlag=true;
    	
    	if (!stemCode.equals(this.stemCode.getText().trim()))
    		modifiedFlag=true;
    	
    	if (!description.equals(this.description.getText().trim()))
    		modifiedFlag=true;
    	
    	// A supplier name that getSupplierID cannot match gives whatever ID that method returns
    	// for no match. If that differs from the stored ID, it counts as a change.
    	if (supplierID!=getSupplierID((String)supplier.getSelectedItem()))
    		modifiedFlag=true;

    	if (inactive!=this.inactive.isSelected())
    		modifiedFlag=true;
    	
    	if (primarySKU!=this.primarySKU.isSelected())
    		modifiedFlag=true;
    	
    	if (includeOnRollingStockRpt!=this.includeOnRollingStockRpt.isSelected())
    		modifiedFlag=true;
    	
    	if (!sazeracDescription.equals(this.sazeracDescription.getText().trim()))
    		modifiedFlag=true;
    	
    	if (brandID!=getBrandID((String)brand.getSelectedItem()))
    		modifiedFlag=true;
    	
    	if (productCategoryID!=getProductCategoryID((String)productCategory.getSelectedItem()))
    		modifiedFlag=true;
    	
    	// Variety and variant are compared with the combo's selected item, which may be null or a
    	// typed string. A null selection differs from any stored text, including "".
    	if (!variety.equals((String)this.variety.getSelectedItem()))
    		modifiedFlag=true;
    	
    	if (!variant.equals((String)this.variant.getSelectedItem()))
    		modifiedFlag=true;
    	
    	// The cast to float drops the extra precision of getAmount(), so the value matches what
    	// getFloat produced for the same number.
    	if (alcoholByVolume!=(float)this.alcoholByVolume.getAmount())
    		modifiedFlag=true;
    	
    	if (volumeOfLiquid!=(float)this.volumeOfLiquid.getAmount())
    		modifiedFlag=true;
    	
    	if (productLevelID!=getProductLevelID((String)productLevel.getSelectedItem()))
    		modifiedFlag=true;
    	
    	if (palletTypeID!=getPalletTypeID((String) palletType.getSelectedItem()))
    		modifiedFlag=true;
    	
    	if (bottlesPerInnerPack!=this.bottlesPerInnerPack.getNumber())
    		modifiedFlag=true;
    	
    	if (innerPacksPerCase!=this.innerPacksPerCase.getNumber())
    		modifiedFlag=true;
    	
    	if (bottlesPerCase!=this.bottlesPerCase.getNumber())
    		modifiedFlag=true;
    	
    	if (casesPerLayer!=this.casesPerLayer.getNumber())
    		modifiedFlag=true;
    	
    	if (layersPerPalletInbound!=this.layersPerPalletInbound.getNumber())
    		modifiedFlag=true;
    	
    	if (casesPerPalletInbound!=this.casesPerPalletInbound.getNumber())
    		modifiedFlag=true;
    	
    	if (layersPerPalletOutbound!=this.layersPerPalletOutbound.getNumber())
    		modifiedFlag=true;
    	
    	if (casesPerPalletOutbound!=this.casesPerPalletOutbound.getNumber())
    		modifiedFlag=true;
    	
    	// Index-based. A reordered duty type list reports a change, or hides one, even when the
    	// user did not touch it.
    	if (dutyTypeID!=this.dutyType.getSelectedIndex())
    		modifiedFlag=true;
    	
    	// Rounding to two places on both sides stops floating-point noise beyond the pennies from
    	// showing up as an edit.
    	if (Params.round(caseDuty,2)!=Params.round(this.caseDuty.getAmount(),2))
    		modifiedFlag=true;
    	
    	if (leadTimeInWeeks!=(float)this.leadTimeInWeeks.getAmount())
    		modifiedFlag=true;
    	
    	if (!commodityCode.equals(this.commodityCode.getText().trim()))
    		modifiedFlag=true;
    	
    	if (!bottleBarcode.equals(this.bottleBarcode.getText().trim()))
    		modifiedFlag=true;
    	
    	if (!innerCaseBarcode.equals(this.innerCaseBarcode.getText().trim()))
    		modifiedFlag=true;
    	
    	if (!caseBarcode.equals(this.caseBarcode.getText().trim()))
    		modifiedFlag=true;
    	
    	if (!bottleDutyStampCode.equals(this.bottleDutyStampCode.getText().trim()))
    		modifiedFlag=true;
    	
    	if (!sageProductCodeBottle.equals(this.sageProductCodeBottle.getText().trim()))
    		modifiedFlag=true;
    	
    	if (!sageProductCodeCase.equals(this.sageProductCodeCase.getText().trim()))
    		modifiedFlag=true;
    	
    	if (!supplierCode.equals(this.supplierCode.getText().trim()))
    		modifiedFlag=true;
    	
    	// Storage temperature, legal name, country of origin and the two lot number fields are
    	// compared with the untrimmed text. A stored "abc" against a typed "abc " counts as
    	// modified, unlike the trimmed fields above.
    	if (!storageTemperature.equals(this.storageTemperature.getText()))
    		modifiedFlag=true;
    	
    	if (!legalName.equals(this.legalName.getText()))
    		modifiedFlag=true;
    	
    	if (!countryOfOrigin.equals(this.countryOfOrigin.getText()))
    		modifiedFlag=true;
    	
    	if (!lotNumberLocation.equals(this.lotNumberLocation.getText()))
    		modifiedFlag=true;
    	
    	if (!lotNumberSequence.equals(this.lotNumberSequence.getText()))
    		modifiedFlag=true;
    	
    	if (shelfLifeDaysFromProduction!=this.shelfLifeDaysFromProduction.getNumber())
    		modifiedFlag=true;
    	
    	if (shelfLifeDaysOnceOpened!=this.shelfLifeDaysOnceOpened.getNumber())
    		modifiedFlag=true;
    	
    	if (legalDueDiligence!=this.legalDueDiligence.isSelected())
    		modifiedFlag=true;
    	
    	if (detailsComplete!=this.detailsComplete.isSelected())
    		modifiedFlag=true;
    	
    	// Weights are amounts compared exactly as floats, while the matching height, width and
    	// depth values are trimmed strings.
    	if (bottleWeight!=(float)this.bottleWeight.getAmount())
    		modifiedFlag=true;
    	
    	if (!bottleHeight.equals(this.bottleHeight.getText().trim()))
    		modifiedFlag=true;
    	
    	if (!bottleWidth.equals(this.bottleWidth.getText().trim()))
    		modifiedFlag=true;
    	
    	if (!bottleDepth.equals(this.bottleDepth.getText().trim()))
    		modifiedFlag=true;
    	
    	if (innerPackWeight!=(float)this.innerPackWeight.getAmount())
    		modifiedFlag=true;
    	
    	if (!innerPackHeight.equals(this.innerPackHeight.getText().trim()))
    		modifiedFlag=true;
    	
    	if (!innerPackWidth.equals(this.innerPackWidth.getText().trim()))
    		modifiedFlag=true;
    	
    	if (!innerPackDepth.equals(this.innerPackDepth.getText().trim()))
    		modifiedFlag=true;

    	if (caseWeight!=(float)this.caseWeight.getAmount())
    		modifiedFlag=true;
    	
    	if (!caseHeight.equals(this.caseHeight.getText().trim()))
    		modifiedFlag=true;
    	
    	if (!caseWidth.equals(this.caseWidth.getText().trim()))
    		modifiedFlag=true;

    	if (!caseDepth.equals(this.caseDepth.getText().trim()))
    		modifiedFlag=true;

    	if (palletWeight!=(float)this.palletWeight.getAmount())
    		modifiedFlag=true;
    	
    	if (!palletHeight.equals(this.palletHeight.getText().trim()))
    		modifiedFlag=true;

    	if (!palletWidth.equals(this.palletWidth.getText().trim()))
    		modifiedFlag=true;

    	if (!palletDepth.equals(this.palletDepth.getText().trim()))
    		modifiedFlag=true;

    	if (glassWeightBottle!=(float)this.glassWeightBottle.getAmount())
    		modifiedFlag=true;

    	if (cardboardWeightBottle!=(float)this.cardboardWeightBottle.getAmount())
    		modifiedFlag=true;

    	if (metalWeightBottle!=(float)this.metalWeightBottle.getAmount())
    		modifiedFlag=true;

    	if (corkWeightBottle!=(float)this.corkWeightBottle.getAmount())
    		modifiedFlag=true;

    	if (plasticWeightBottle!=(float)this.plasticWeightBottle.getAmount())
    		modifiedFlag=true;

    	if (woodWeightBottle!=(float)this.woodWeightBottle.getAmount())
    		modifiedFlag=true;

    	if (steelWeightBottle!=(float)this.steelWeightBottle.getAmount())
    		modifiedFlag=true;

    	if (waxWeightBottle!=(float)this.waxWeightBottle.getAmount())
    		modifiedFlag=true;
    	
    	if (ceramicWeightBottle!=(float)this.ceramicWeightBottle.getAmount())
    		modifiedFlag=true;
    	
    	if (rubberWeightBottle!=(float)this.rubberWeightBottle.getAmount())
    		modifiedFlag=true;
    	
    	// The description and amount of each "other" entry are checked separately, so changing
    	// only the description still counts.
    	if (!otherWeightBottleDescription.equals(this.otherWeightBottleDescription.getText().trim()))
    		modifiedFlag=true;
    	
    	if (otherWeightBottle!=(float)this.otherWeightBottle.getAmount())
    		modifiedFlag=true;
    	
    	if (!otherWeightBottleDescription2.equals(this.otherWeightBottleDescription2.getText().trim()))
    		modifiedFlag=true;
    	
    	if (otherWeightBottle2!=(float)this.otherWeightBottle2.getAmount())
    		modifiedFlag=true;
    	
    	if (!otherWeightBottleDescription3.equals(this.otherWeightBottleDescription3.getText().trim()))
    		modifiedFlag=true;
    	
    	if (otherWeightBottle3!=(float)this.otherWeightBottle3.getAmount())
    		modifiedFlag=true;
    	
    	if (cardboardWeightInnerPack!=(float)this.cardboardWeightInnerPack.getAmount())
    		modifiedFlag=true;

    	if (plasticWeightInnerPack!=(float)this.plasticWeightInnerPack.getAmount())
    		modifiedFlag=true;

    	if (woodWeightInnerPack!=(float)this.woodWeightInnerPack.getAmount())
    		modifiedFlag=true;

    	if (steelWeightInnerPack!=(float)this.steelWeightInnerPack.getAmount())
    		modifiedFlag=true;
    	
    	if (aluminiumWeightInnerPack!=(float)this.aluminiumWeightInnerPack.getAmount())
    		modifiedFlag=true;
    	
    	if (!otherWeightInnerPackDescription.equals(this.otherWeightInnerPackDescription.getText().trim()))
    		modifiedFlag=true;
    	
    	if (otherWeightInnerPack!=(float)this.otherWeightInnerPack.getAmount())
    		modifiedFlag=true;
    	
    	if (!otherWeightInnerPackDescription2.equals(this.otherWeightInnerPackDescription2.getText().trim()))
    		modifiedFlag=true;
    	
    	if (otherWeightInnerPack2!=(float)this.otherWeightInnerPack2.getAmount())
    		modifiedFlag=true;
    	
    	if (!otherWeightInnerPackDescription3.equals(this.otherWeightInnerPackDescription3.getText().trim()))
    		modifiedFlag=true;
    	
    	if (otherWeightInnerPack3!=(float)this.otherWeightInnerPack3.getAmount())
    		modifiedFlag=true;

    	if (cardboardWeightCase!=(float)this.cardboardWeightCase.getAmount())
    		modifiedFlag=true;

    	if (plasticWeightCase!=(float)this.plasticWeightCase.getAmount())
    		modifiedFlag=true;

    	if (woodWeightCase!=(float)this.woodWeightCase.getAmount())
    		modifiedFlag=true;

    	if (cardboardLabelWeightCase!=(float)this.cardboardLabelWeightCase.getAmount())
    		modifiedFlag=true;

    	if (!otherWeightCaseDescription.equals(this.otherWeightCaseDescription.getText().trim()))
    		modifiedFlag=true;

    	if (otherWeightCase!=(float)this.otherWeightCase.getAmount())
    		modifiedFlag=true;

    	if (!otherWeightCaseDescription2.equals(this.otherWeightCaseDescription2.getText().trim()))
    		modifiedFlag=true;

    	if (otherWeightCase2!=(float)this.otherWeightCase2.getAmount())
    		modifiedFlag=true;

    	if (!otherWeightCaseDescription3.equals(this.otherWeightCaseDescription3.getText().trim()))
    		modifiedFlag=true;

    	if (otherWeightCase3!=(float)this.otherWeightCase3.getAmount())
    		modifiedFlag=true;

    	if (woodWeightOther!=(float)this.woodWeightOther.getAmount())
        	modifiedFlag=true;

    	if (plasticWeightOther!=(float)this.plasticWeightOther.getAmount())
        	modifiedFlag=true;

    	if (rawMaterialCost!=(float)this.rawMaterialCost.getAmount())
        	modifiedFlag=true;
    	
    	// Child sections are checked after the master row. Each one decides for itself what counts
    	// as a change, and any one of them being modified makes the whole product modified.
    	if (modifiedProductNutrition())
    		modifiedFlag=true;
    	
    	if (this.ingredients.modified())
    	    modifiedFlag=true;
    	
    	if (this.productCostPrice.modified())
    	    modifiedFlag=true;

    	if (this.marketingAccrual.modified())
    	    modifiedFlag=true;
    	
    	if (this.rawMaterialCosts.modified())
    	    modifiedFlag=true;
    	
    	if (this.rawMaterialProducts.modified())
    	    modifiedFlag=true;
    	
    	if (this.recyclability.modified())
    	    modifiedFlag=true;
    	
    	if (this.attachments.modified())
    		modifiedFlag=true;
    	
		// True if any master field or any child section differs from what is stored.
		return modifiedFlag;
    }
    
    /**
     * Reports whether any value shown in the panel differs from the product's stored row. Any
     * exception during the read returns false, so a failed read looks the same as "not modified".
     * When no row matches productID, the locals keep their defaults ("" for flags, 0 for amounts),
     * and the panel is compared against those instead.
     */
    private boolean modifiedProductNutrition() {

        boolean modifiedFlag = false;

        // These locals have the same names as the fields and shadow them. From here on, a bare
        // name is the stored value and this.name is the on-screen control.
        String vegetarian = "";
        String vegan = "";
        String coeliac = "";
        String lactoseIntolerant = "";
        String nutAllergy = "";
        String sesameAllergy = "";
        String organic = "";
        String kosher = "";
        String halal = "";
        String organicallyCertified = "";
        String kosherCertified = "";
        String halalCertified = "";
        String biodynamicallyCertified = "";
        String fairtradeCertified = "";
        String gmoCertified = "";
        String presenceOfGMO = "";
        String presenceOfIrradiation = "";
        String containsEgg = "";
        String containsFish = "";
        String containsCrustacean = "";
        String containsMollusc = "";
        String containsMilk = "";
        String containsPeanut = "";
        String containsTreeNut = "";
        String containsSesameSeed = "";
        String containsCelery = "";
        String containsMustard = "";
        String containsSoyabeans = "";
        String containsSulphite = "";
        String containsGluten = "";
        String containsLupin = "";
        String containsWheatRyeBarleyOats = "";
        String containsMaize = "";
        String containsAdditives = "";
        String containsGMAdditives = "";
        String containsArtificialFlavours = "";
        String containsPreservatives = "";
        String containsGlutamates = "";
        String containsMRM = "";
        String containsGMFoodstuffs = "";
        String containsIrradiatedFoodstuffs = "";
        String containsPalmOil = "";
        String containsAspartame = "";
        String containsBenzoates = "";
        String containsCacao = "";
        String containsCaffeine = "";
        String containsEggBasedFiningAgent = "";
        String containsGlycyrrhizinicAcid = "";
        String containsHydrogenatedVegetableOils = "";
        String containsECCompliantEgg = "";
        String containsMilkBasedFiningAgent = "";
        String containsSulphiteAmmoniaCaramel = "";
        String containsTitaniumDioxide = "";
        String contaminationRiskEgg = "";
        String contaminationRiskFish = "";
        String contaminationRiskCrustacean = "";
        String contaminationRiskMollusc = "";
        String contaminationRiskMilk = "";
        String contaminationRiskPeanut = "";
        String contaminationRiskTreeNut = "";
        String contaminationRiskSesameSeed = "";
        String contaminationRiskCelery = "";
        String contaminationRiskMustard = "";
        String contaminationRiskSoyabeans = "";
        String contaminationRiskSulphite = "";
        String contaminationRiskGluten = "";
        String contaminationRiskLupin = "";
        String contaminationRiskWheatRyeBarleyOats = "";
        String contaminationRiskMaize = "";
        String contaminationRiskAdditives = "";
        String contaminationRiskGMAdditives = "";
        String contaminationRiskArtificialFlavours = "";
        String contaminationRiskPreservatives = "";
        String contaminationRiskGlutamates = "";
        String contaminationRiskMRM = "";
        String contaminationRiskGMFoodstuffs = "";
        String contaminationRiskIrradiatedFoodstuffs = "";
        String contaminationRiskPalmOil = "";
        String processedUsingEggBasedFiningAgents = "";
        String processedUsingMilkBasedFiningAgents = "";
        String processedUsingFishBasedFiningAgents = "";
        String processedUsingPorkBasedFiningAgents = "";
        String processedUsingCrustaceanBasedFiningAgents = "";
        String suitabilityAndAllergensChecked = "";
        // Holds the stored review date. It uses the same display format as the on-screen copy
        // below, so the two can be compared as text.
        LightDateField lastReviewedDate = new LightDateField();

        // Stay 0 when no row is found, so any non-zero amount on screen then counts as a change.
        float energyKCal = (float)0;
        float energyKJ = (float)0;
        float totalFat = (float)0;
        float saturatedFat = (float)0;
        float carbohydrates = (float)0;
        float totalSugars = (float)0;
        float sodium = (float)0;
        float protein = (float)0;
        float fibre = (float)0;
        float salt = (float)0;

    	// Both date fields must use identical display settings. Otherwise the getText comparison
    	// near the end would differ even for the same date.
    	lastReviewedDate.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
    	LightDateField lastReviewedDt = new LightDateField();
    	lastReviewedDt.setDisplayFormat(Params.dateFormat,Params.dateDelimiter,Params.dateDBFormat);
    	// Copies the on-screen date into a formatter configured like the stored one. The
    	// comparison then reflects the date itself, not how each field happens to be formatted.
    	lastReviewedDt.setDate(this.lastReviewedDate.getSelectedDate());
	    
        // The column order here is the contract for the numbered getString, getDate and getFloat
        // calls below (1 to 95). Inserting, removing or reordering a column means renumbering
        // every later index.
        String query = " select" +
            " Vegetarian," +
            " Vegan," +
            " Coeliac," +
            " LactoseIntolerant," +
            " NutAllergy," +
            " SesameAllergy," +
            " Organic," +
            " Kosher," +
	        " Halal," +
	        " OrganicallyCertified," +
	        " KosherCertified," +
	        " HalalCertified," +
	        " BiodynamicallyCertified," +
	        " FairtradeCertified," +
	        " GMOCertified," +
	        " PresenceOfGMO," +
	        " PresenceOfIrradiation," +
	        " ContainsEgg," +
	        " ContainsFish," +
	        " ContainsCrustacean," +
	        " ContainsMollusc," +
	        " ContainsMilk," +
	        " ContainsPeanut," +
	        " ContainsTreeNut," +
	        " ContainsSesameSeed," +
	        " ContainsCelery," +
	        " ContainsMustard," +
	        " ContainsSoyabeans," +
	        " ContainsSulphite," +
	        " ContainsGluten," +
	        " ContainsLupin," +
	        " ContainsWheatRyeBarleyOats," +
	        " ContainsMaize," +
	        " ContainsAdditives," +
	        " ContainsGMAdditives," +
	        " ContainsArtificialFlavours," +
	        " ContainsPreservatives," +
	        " ContainsGlutamates," +
	        " ContainsMRM," +
	        " ContainsGMFoodstuffs," +
	        " ContainsIrradiatedFoodstuffs," +
	        " ContainsPalmOil," +
	        " ContainsAspartame," +
	        " ContainsBenzoates," +
	        " ContainsCacao," +
	        " ContainsCaffeine," +
	        " ContainsEggBasedFiningAgent," +
	        " ContainsGlycyrrhizinicAcid," +
	        " ContainsHydrogenatedVegetableOils," +
	        " ContainsECCompliantEgg," +
	        " ContainsMilkBasedFiningAgent," +
	        " ContainsSulphiteAmmoniaCaramel," +
	        " ContainsTitaniumDioxide," +
	        " ContaminationRiskEgg," +
	        " ContaminationRiskFish," +
	        " ContaminationRiskCrustacean," +
	        " ContaminationRiskMollusc," +
	        " ContaminationRiskMilk," +
	        " ContaminationRiskPeanut," +
	        " ContaminationRiskTreeNut," +
	        " ContaminationRiskSesameSeed," +
	        " ContaminationRiskCelery," +
	        " ContaminationRiskMustard," +
	        " ContaminationRiskSoyabeans," +
	        " ContaminationRiskSulphite," +
	        " ContaminationRiskGluten," +
	        " ContaminationRiskLupin," +
	        " ContaminationRiskWheatRyeBarleyOats," +
	        " ContaminationRiskMaize," +
	        " ContaminationRiskAdditives," +
	        " ContaminationRiskGMAdditives," +
	        " ContaminationRiskArtificialFlavours," +
	        " ContaminationRiskPreservatives," +
	        " ContaminationRiskGlutamates," +
	        " ContaminationRiskMRM," +
	        " ContaminationRiskGMFoodstuffs," +
	        " ContaminationRiskIrradiatedFoodstuffs," +
	        " ContaminationRiskPalmOil," +
	        " ProcessedUsingEggBasedFiningAgents," +
	        " ProcessedUsingMilkBasedFiningAgents," +
	        " ProcessedUsingFishBasedFiningAgents," +
	        " ProcessedUsingPorkBasedFiningAgents," +
	        " ProcessedUsingCrustaceanBasedFiningAgents," +
	        " SuitabilityAndAllergensChecked," +
		    " LastReviewedDate," +
	        " EnergyKCal," +
	        " EnergyKJ," +
	        " TotalFat," +
	        " SaturatedFat," +
	        " Carbohydrates," +
	        " TotalSugars," +
	        " Sodium," +
	        " Protein," +
	        " Fibre," +
	        " Salt from " +
	        "  tblProductNutrition where " +
	        " ProductID = " + productID;

        try {
            // Only the first matching row is read. Any further rows for the same ProductID are
            // ignored.
            ResultSet queryResult = Params.db_statement.executeQuery(query);

            // With no row, the method skips straight to the comparisons using the default values.
            if (queryResult.next()) {

                // For SQL NULL, JDBC getString returns null. That null is then passed to
                // getBooleanValueIndex as-is.
                vegetarian = queryResult.getString(1);
                vegan = queryResult.getString(2);
                coeliac = queryResult.getString(3);
                lactoseIntolerant = queryResult.getString(4);
                nutAllergy = queryResult.getString(5);
                sesameAllergy = queryResult.getString(6);
                organic = queryResult.getString(7);
                kosher = queryResult.getString(8);
                halal = queryResult.getString(9);
                organicallyCertified = queryResult.getString(10);
                kosherCertified = queryResult.getString(11);
                halalCertified = queryResult.getString(12);
                biodynamicallyCertified = queryResult.getString(13);
                fairtradeCertified = queryResult.getString(14);
                gmoCertified = queryResult.getString(15);
                presenceOfGMO = queryResult.getString(16);
                presenceOfIrradiation = queryResult.getString(17);
                containsEgg = queryResult.getString(18);
                containsFish = queryResult.getString(19);
                containsCrustacean = queryResult.getString(20);
                containsMollusc = queryResult.getString(21);
                containsMilk = queryResult.getString(22);
                containsPeanut = queryResult.getString(23);
                containsTreeNut = queryResult.getString(24);
                containsSesameSeed = queryResult.getString(25);
                containsCelery = queryResult.getString(26);
                containsMustard = queryResult.getString(27);
                containsSoyabeans = queryResult.getString(28);
                containsSulphite = queryResult.getString(29);
                containsGluten = queryResult.getString(30);
                containsLupin = queryResult.getString(31);
                containsWheatRyeBarleyOats = queryResult.getString(32);
                containsMaize = queryResult.getString(33);
                containsAdditives = queryResult.getString(34);
                containsGMAdditives = queryResult.getString(35);
                containsArtificialFlavours = queryResult.getString(36);
                containsPreservatives = queryResult.getString(37);
                containsGlutamates = queryResult.getString(38);
                containsMRM = queryResult.getString(39);
                containsGMFoodstuffs = queryResult.getString(40);
                containsIrradiatedFoodstuffs = queryResult.getString(41);
                containsPalmOil = queryResult.getString(42);
                containsAspartame = queryResult.getString(43);
                containsBenzoates = queryResult.getString(44);
                containsCacao = queryResult.getString(45);
                containsCaffeine = queryResult.getString(46);
                containsEggBasedFiningAgent = queryResult.getString(47);
                containsGlycyrrhizinicAcid = queryResult.getString(48);
                containsHydrogenatedVegetableOils = queryResult.getString(49);
                containsECCompliantEgg = queryResult.getString(50);
                containsMilkBasedFiningAgent = queryResult.getString(51);
                containsSulphiteAmmoniaCaramel = queryResult.getString(52);
                containsTitaniumDioxide = queryResult.getString(53);
                contaminationRiskEgg = queryResult.getString(54);
                contaminationRiskFish = queryResult.getString(55);
                contaminationRiskCrustacean = queryResult.getString(56);
                contaminationRiskMollusc = queryResult.getString(57);
                contaminationRiskMilk = queryResult.getString(58);
                contaminationRiskPeanut = queryResult.getString(59);
                contaminationRiskTreeNut = queryResult.getString(60);
                contaminationRiskSesameSeed = queryResult.getString(61);
                contaminationRiskCelery = queryResult.getString(62);
                contaminationRiskMustard = queryResult.getString(63);
                contaminationRiskSoyabeans = queryResult.getString(64);
                contaminationRiskSulphite = queryResult.getString(65);
                contaminationRiskGluten = queryResult.getString(66);
                contaminationRiskLupin = queryResult.getString(67);
                contaminationRiskWheatRyeBarleyOats = queryResult.getString(68);
                contaminationRiskMaize = queryResult.getString(69);
                contaminationRiskAdditives = queryResult.getString(70);
                contaminationRiskGMAdditives = queryResult.getString(71);
                contaminationRiskArtificialFlavours = queryResult.getString(72);
                contaminationRiskPreservatives = queryResult.getString(73);
                contaminationRiskGlutamates = queryResult.getString(74);
                contaminationRiskMRM = queryResult.getString(75);
                contaminationRiskGMFoodstuffs = queryResult.getString(76);
                contaminationRiskIrradiatedFoodstuffs = queryResult.getString(77);
                contaminationRiskPalmOil = queryResult.getString(78);
                processedUsingEggBasedFiningAgents = queryResult.getString(79);
                processedUsingMilkBasedFiningAgents = queryResult.getString(80);
                processedUsingFishBasedFiningAgents = queryResult.getString(81);
                processedUsingPorkBasedFiningAgents = queryResult.getString(82);
                processedUsingCrustaceanBasedFiningAgents = queryResult.getString(83);
                suitabilityAndAllergensChecked = queryResult.getString(84);
                // Column 85 is LastReviewedDate. JDBC getDate returns null when the column is SQL
                // NULL.
                lastReviewedDate.setDate(queryResult.getDate(85));

                // JDBC getFloat returns 0 for SQL NULL. A missing amount and a stored zero are
                // therefore indistinguishable and both match an on-screen 0.
                energyKCal = queryResult.getFloat(86);
                energyKJ = queryResult.getFloat(87);
                totalFat = queryResult.getFloat(88);
                saturatedFat = queryResult.getFloat(89);
                carbohydrates = queryResult.getFloat(90);
                totalSugars = queryResult.getFloat(91);
                sodium = queryResult.getFloat(92);
                protein = queryResult.getFloat(93);
                fibre = queryResult.getFloat(94);
                salt = queryResult.getFloat(95);
            }

            queryResult.close();
        } catch(Exception exc) { return false; }

       	// The checks do not short-circuit. Every comparison runs, and the flag is only ever set to
       	// true, never reset. Adding a field means adding both a query column with its matching
       	// index and a line here.
       	if (getBooleanValueIndex(vegetarian) != this.vegetarian.getSelectedIndex()) modifiedFlag = true;
       	if (getBooleanValueIndex(vegan) != this.vegan.getSelectedIndex()) modifiedFlag = true;
       	if (getBooleanValueIndex(coeliac) != this.coeliac.getSelectedIndex()) modifiedFlag = true;
       	if (getBooleanValueIndex(lactoseIntolerant) != this.lactoseIntolerant.getSelectedIndex()) modifiedFlag = true;
       	if (getBooleanValueIndex(nutAllergy) != this.nutAllergy.getSelectedIndex()) modifiedFlag = true;
       	if (getBooleanValueIndex(sesameAllergy) != this.sesameAllergy.getSelectedIndex()) modifiedFlag = true;
       	if (getBooleanValueIndex(organic) != this.organic.getSelectedIndex()) modifiedFlag = true;
       	if (getBooleanValueIndex(kosher) != this.kosher.getSelectedIndex()) modifiedFlag = true;
       	if (getBooleanValueIndex(halal) != this.halal.getSelectedIndex()) modifiedFlag = true;
       	if (getBooleanValueIndex(organicallyCertified) != this.organicallyCertified.getSelectedIndex()) modifiedFlag = true;
       	if (getBooleanValueIndex(kosherCertified) != this.kosherCertified.getSelectedIndex()) modifiedFlag = true;
       	if (getBooleanValueIndex(halalCertified) != this.halalCertified.getSelectedIndex()) modifiedFlag = true;
       	if (getBooleanValueIndex(biodynamicallyCertified) != this.biodynamicallyCertified.getSelectedIndex()) modifiedFlag = true;
       	if (getBooleanValueIndex(fairtradeCertified) != this.fairtradeCertified.getSelectedIndex()) modifiedFlag = true;
       	if (getBooleanValueIndex(gmoCertified) != this.gmoCertified.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(presenceOfGMO) != this.presenceOfGMO.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(presenceOfIrradiation) != this.presenceOfIrradiation.getSelectedIndex()) modifiedFlag = true;
       	if (getBooleanValueIndex(containsEgg) != this.containsEgg.getSelectedIndex()) modifiedFlag = true;
       	if (getBooleanValueIndex(containsFish) != this.containsFish.getSelectedIndex()) modifiedFlag = true;
       	if (getBooleanValueIndex(containsCrustacean) != this.containsCrustacean.getSelectedIndex()) modifiedFlag = true;
       	if (getBooleanValueIndex(containsMollusc) != this.containsMollusc.getSelectedIndex()) modifiedFlag = true;
       	if (getBooleanValueIndex(containsMilk) != this.containsMilk.getSelectedIndex()) modifiedFlag = true;
       	if (getBooleanValueIndex(containsPeanut) != this.containsPeanut.getSelectedIndex()) modifiedFlag = true;
       	if (getBooleanValueIndex(containsTreeNut) != this.containsTreeNut.getSelectedIndex()) modifiedFlag = true;
       	if (getBooleanValueIndex(containsSesameSeed) != this.containsSesameSeed.getSelectedIndex()) modifiedFlag = true;
       	if (getBooleanValueIndex(containsCelery) != this.containsCelery.getSelectedIndex()) modifiedFlag = true;
       	if (getBooleanValueIndex(containsMustard) != this.containsMustard.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(containsSoyabeans) != this.containsSoyabeans.getSelectedIndex()) modifiedFlag = true;
       	if (getBooleanValueIndex(containsSulphite) != this.containsSulphite.getSelectedIndex()) modifiedFlag = true;
       	if (getBooleanValueIndex(containsGluten) != this.containsGluten.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(containsLupin) != this.containsLupin.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(containsWheatRyeBarleyOats) != this.containsWheatRyeBarleyOats.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(containsMaize) != this.containsMaize.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(containsAdditives) != this.containsAdditives.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(containsGMAdditives) != this.containsGMAdditives.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(containsArtificialFlavours) != this.containsArtificialFlavours.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(containsPreservatives) != this.containsPreservatives.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(containsGlutamates) != this.containsGlutamates.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(containsMRM) != this.containsMRM.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(containsGMFoodstuffs) != this.containsGMFoodstuffs.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(containsIrradiatedFoodstuffs) != this.containsIrradiatedFoodstuffs.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(containsPalmOil) != this.containsPalmOil.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(containsAspartame) != this.containsAspartame.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(containsBenzoates) != this.containsBenzoates.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(containsCacao) != this.containsCacao.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(containsCaffeine) != this.containsCaffeine.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(containsEggBasedFiningAgent) != this.containsEggBasedFiningAgent.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(containsGlycyrrhizinicAcid) != this.containsGlycyrrhizinicAcid.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(containsHydrogenatedVegetableOils) != this.containsHydrogenatedVegetableOils.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(containsECCompliantEgg) != this.containsECCompliantEgg.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(containsMilkBasedFiningAgent) != this.containsMilkBasedFiningAgent.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(containsSulphiteAmmoniaCaramel) != this.containsSulphiteAmmoniaCaramel.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(containsTitaniumDioxide) != this.containsTitaniumDioxide.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(contaminationRiskEgg) != this.contaminationRiskEgg.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(contaminationRiskFish) != this.contaminationRiskFish.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(contaminationRiskCrustacean) != this.contaminationRiskCrustacean.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(contaminationRiskMollusc) != this.contaminationRiskMollusc.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(contaminationRiskMilk) != this.contaminationRiskMilk.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(contaminationRiskPeanut) != this.contaminationRiskPeanut.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(contaminationRiskTreeNut) != this.contaminationRiskTreeNut.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(contaminationRiskSesameSeed) != this.contaminationRiskSesameSeed.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(contaminationRiskCelery) != this.contaminationRiskCelery.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(contaminationRiskMustard) != this.contaminationRiskMustard.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(contaminationRiskSoyabeans) != this.contaminationRiskSoyabeans.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(contaminationRiskSulphite) != this.contaminationRiskSulphite.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(contaminationRiskGluten) != this.contaminationRiskGluten.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(contaminationRiskLupin) != this.contaminationRiskLupin.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(contaminationRiskWheatRyeBarleyOats) != this.contaminationRiskWheatRyeBarleyOats.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(contaminationRiskMaize) != this.contaminationRiskMaize.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(contaminationRiskAdditives) != this.contaminationRiskAdditives.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(contaminationRiskGMAdditives) != this.contaminationRiskGMAdditives.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(contaminationRiskArtificialFlavours) != this.contaminationRiskArtificialFlavours.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(contaminationRiskPreservatives) != this.contaminationRiskPreservatives.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(contaminationRiskGlutamates) != this.contaminationRiskGlutamates.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(contaminationRiskMRM) != this.contaminationRiskMRM.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(contaminationRiskGMFoodstuffs) != this.contaminationRiskGMFoodstuffs.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(contaminationRiskIrradiatedFoodstuffs) != this.contaminationRiskIrradiatedFoodstuffs.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(contaminationRiskPalmOil) != this.contaminationRiskPalmOil.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(processedUsingEggBasedFiningAgents) != this.processedUsingEggBasedFiningAgents.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(processedUsingMilkBasedFiningAgents) != this.processedUsingMilkBasedFiningAgents.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(processedUsingFishBasedFiningAgents) != this.processedUsingFishBasedFiningAgents.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(processedUsingPorkBasedFiningAgents) != this.processedUsingPorkBasedFiningAgents.getSelectedIndex()) modifiedFlag = true;
		if (getBooleanValueIndex(processedUsingCrustaceanBasedFiningAgents) != this.processedUsingCrustaceanBasedFiningAgents.getSelectedIndex()) modifiedFlag = true;
		// Compares the formatted text of the two dates rather than date objects, so both must have
		// been given the same display format above.
		if (!lastReviewedDate.getText().equals(lastReviewedDt.getText())) modifiedFlag = true;

		// The amount is cast to float before the exact comparison so it matches the precision of
		// getFloat. For example, a stored 12.5 equals an entered 12.5. A value like 0.1 also
		// matches, because both sides round to the same float. A value differing only beyond float
		// precision counts as unchanged.
		if (energyKCal != (float)this.energyKCal.getAmount()) modifiedFlag = true;
		if (energyKJ != (float)this.energyKJ.getAmount()) modifiedFlag = true;
		if (totalFat != (float)this.totalFat.getAmount()) modifiedFlag = true;
		if (saturatedFat != (float)this.saturatedFat.getAmount()) modifiedFlag = true;
		if (carbohydrates != (float)this.carbohydrates.getAmount()) modifiedFlag = true;
		if (totalSugars != (float)this.totalSugars.getAmount()) modifiedFlag = true;
		if (sodium != (float)this.sodium.getAmount()) modifiedFlag = true;
		if (protein != (float)this.protein.getAmount()) modifiedFlag = true;
 		if (fibre != (float)this.fibre.getAmount()) modifiedFlag = true;
		if (salt != (float)this.salt.getAmount()) modifiedFlag = true;

        // True if at least one flag, the review date or one amount differs from the stored row.
        return modifiedFlag;
    }
	
	  /**
	   * Turns the loaded product into an unsaved copy. The ID is zeroed so a later save inserts
	   * instead of updating. Ingredients are kept as a copy, while costs, accruals, recyclability
	   * and attachments start empty. Codes are blanked so the copy cannot reuse the source's
	   * identifying codes.
	   */
	  public void cloneProduct() {
		    productID = 0;
		    ingredients.cloneIngredients();
		    productCostPrice.clear();
		    rawMaterialCosts.clear();
		    rawMaterialProducts.clear();
		    marketingAccrual.clear();
		    recyclability.clear();
		    attachments.clear();
		    // add() runs before the codes are blanked and foundProduct is reset. Changing this
		    // order may change what add() sees in those fields.
		    add();
		    productCode.setText("");
		    stemCode.setText("");
		    foundProduct = false;
	}

	  /**
	   * Overridden so a listener on the panel reaches every input field and sub-panel. Key events
	   * go to the focused child, not the JPanel itself, so a field left out of this list never
	   * notifies the listener.
	   */
	  @Override
	public void addKeyListener(KeyListener l) {
	    productCode.addKeyListener(l);
	    stemCode.addKeyListener(l);
	    description.addKeyListener(l);
	    supplier.addKeyListener(l);  
	    inactive.addKeyListener(l); 
	    primarySKU.addKeyListener(l); 
  	    includeOnRollingStockRpt.addKeyListener(l); 
  	    sazeracDescription.addKeyListener(l);   
  	    brand.addKeyListener(l); 
  	    brandOwnerName.addKeyListener(l);   
  	    productCategory.addKeyListener(l);  
  	    variety.addKeyListener(l); 
  	    variant.addKeyListener(l); 
  	    alcoholByVolume.addKeyListener(l);   
  	    volumeOfLiquid.addKeyListener(l);  
  	    productLevel.addKeyListener(l);  	    
  	    palletType.addKeyListener(l);
  	    
  	    // bottlingUnit
  	    bottlesPerInnerPack.addKeyListener(l);
  	    innerPacksPerCase.addKeyListener(l);
  	    bottlesPerCase.addKeyListener(l);
  	    
  	    // palletisationSpec
  	    casesPerLayer.addKeyListener(l);
  	    layersPerPalletInbound.addKeyListener(l);
  	    casesPerPalletInbound.addKeyListener(l);
  	    layersPerPalletOutbound.addKeyListener(l);
  	    casesPerPalletOutbound.addKeyListener(l);
  	   
  	    dutyType.addKeyListener(l);  
  	    caseDuty.addKeyListener(l);  
  	    leadTimeInWeeks.addKeyListener(l);
  	    commodityCode.addKeyListener(l);
  	    bottleBarcode.addKeyListener(l);
  	    innerCaseBarcode.addKeyListener(l);
  	    caseBarcode.addKeyListener(l);
  	    bottleDutyStampCode.addKeyListener(l);
  	    sageProductCodeBottle.addKeyListener(l);
  	    sageProductCodeCase.addKeyListener(l);
  	    supplierCode.addKeyListener(l);
  	    storageTemperature.addKeyListener(l);
  	    legalName.addKeyListener(l);
  	    countryOfOrigin.addKeyListener(l);
  	    lotNumberLocation.addKeyListener(l);
  	    lotNumberSequence.addKeyListener(l);
  	    shelfLifeDaysFromProduction.addKeyListener(l);
  	    shelfLifeDaysOnceOpened.addKeyListener(l);
  	    legalDueDiligence.addKeyListener(l);
  	    detailsComplete.addKeyListener(l);

  	 // packaging spec
   	    bottleWeight.addKeyListener(l);
  	    bottleHeight.addKeyListener(l);	
  	    bottleWidth.addKeyListener(l);	
  	    bottleDepth.addKeyListener(l);
  	    innerPackWeight.addKeyListener(l);
  	    innerPackHeight.addKeyListener(l);	
  	    innerPackWidth.addKeyListener(l);	
  	    innerPackDepth.addKeyListener(l);
  	    caseWeight.addKeyListener(l);
  	    caseHeight.addKeyListener(l);	
  	    caseWidth.addKeyListener(l);	
  	    caseDepth.addKeyListener(l);
  	    palletWeight.addKeyListener(l);
  	    palletHeight.addKeyListener(l);	
  	    palletWidth.addKeyListener(l);	
  	    palletDepth.addKeyListener(l);
            glassWeightBottle.addKeyListener( l );
            cardboardWeightBottle.addKeyListener( l );
            metalWeightBottle.addKeyListener( l );
            corkWeightBottle.addKeyListener( l );
            plasticWeightBottle.addKeyListener( l );
            woodWeightBottle.addKeyListener( l );
            steelWeightBottle.addKeyListener( l );
            waxWeightBottle.addKeyListener( l );
            ceramicWeightBottle.addKeyListener( l );
            rubberWeightBottle.addKeyListener( l );
            otherWeightBottleDescription.addKeyListener( l );
            otherWeightBottle.addKeyListener( l );
            otherWeightBottleDescription2.addKeyListener( l );
            otherWeightBottle2.addKeyListener( l );
            otherWeightBottleDescription3.addKeyListener( l );
            otherWeightBottle3.addKeyListener( l );
            cardboardWeightInnerPack.addKeyListener( l );
            plasticWeightInnerPack.addKeyListener( l );
            woodWeightInnerPack.addKeyListener( l );
            steelWeightInnerPack.addKeyListener( l );
            aluminiumWeightInnerPack.addKeyListener( l );
            otherWeightInnerPackDescription.addKeyListener( l );
            otherWeightInnerPack.addKeyListener( l );
            otherWeightInnerPackDescription2.addKeyListener( l );
            otherWeightInnerPack2.addKeyListener( l );
            otherWeightInnerPackDescription3.addKeyListener( l );
            otherWeightInnerPack3.addKeyListener( l );
            cardboardWeightCase.addKeyListener( l );
            plasticWeightCase.addKeyListener( l );
            woodWeightCase.addKeyListener( l );
            cardboardLabelWeightCase.addKeyListener( l );
            otherWeightCaseDescription.addKeyListener( l );
            otherWeightCase.addKeyListener( l );
            otherWeightCaseDescription2.addKeyListener( l );
            otherWeightCase2.addKeyListener( l );
            otherWeightCaseDescription3.addKeyListener( l );
            otherWeightCase3.addKeyListener( l );
            woodWeightOther.addKeyListener( l );
            plasticWeightOther.addKeyListener( l );
  	    
  	    // Sub-panels pass the listener on to their own fields through their own addKeyListener.
  	    rawMaterialCost.addKeyListener(l);
  	    ingredients.addKeyListener(l);
  	    productCostPrice.addKeyListener(l);
  	    marketingAccrual.addKeyListener(l);
  	    rawMaterialCosts.addKeyListener(l);
  	    rawMaterialProducts.addKeyListener(l);
  	    recyclability.addKeyListener(l);
  	    attachments.addKeyListener(l);
  	  
  	    vegetarian.addKeyListener(l);
  	    vegan.addKeyListener(l);
  	    coeliac.addKeyListener(l);
  	    lactoseIntolerant.addKeyListener(l);
  	    nutAllergy.addKeyListener(l);
            sesameAllergy.addKeyListener( l );
  	    organic.addKeyListener(l);
  	    kosher.addKeyListener(l);
  	    halal.addKeyListener(l);
  	    organicallyCertified.addKeyListener(l);
  	    kosherCertified.addKeyListener(l);
  	    halalCertified.addKeyListener(l);
  	    biodynamicallyCertified.addKeyListener(l);
  	    fairtradeCertified.addKeyListener(l);
  	    gmoCertified.addKeyListener(l);
  	    presenceOfGMO.addKeyListener(l);
  	    presenceOfIrradiation.addKeyListener(l);
  	    
  	    containsEgg.addKeyListener(l);
  	    containsFish.addKeyListener(l);
  	    containsCrustacean.addKeyListener(l);
  	    containsMollusc.addKeyListener(l);
  	    containsMilk.addKeyListener(l);
  	    containsPeanut.addKeyListener(l);
  	    containsTreeNut.addKeyListener(l);
  	    containsSesameSeed.addKeyListener(l);
  	    containsCelery.addKeyListener(l);
  	    containsMustard.addKeyListener(l);
  	    containsSoyabeans.addKeyListener(l);
  	    containsSulphite.addKeyListener(l);
  	    containsGluten.addKeyListener(l);
  	    containsLupin.addKeyListener(l);
  	    containsWheatRyeBarleyOats.addKeyListener(l);
  	    containsMaize.addKeyListener(l);
  	    containsAdditives.addKeyListener(l);
  	    containsGMAdditives.addKeyListener(l);
  	    containsArtificialFlavours.addKeyListener(l);
  	    containsPreservatives.addKeyListener(l);
  	    containsGlutamates.addKeyListener(l);
  	    containsMRM.addKeyListener(l);
  	    containsGMFoodstuffs.addKeyListener(l);
  	    containsIrradiatedFoodstuffs.addKeyListener(l);
  	    containsPalmOil.addKeyListener(l);
  	    
  	    containsAspartame.addKeyListener(l);
  	    containsBenzoates.addKeyListener(l);
  	    containsCacao.addKeyListener(l);
  	    containsCaffeine.addKeyListener(l);
  	    containsEggBasedFiningAgent.addKeyListener(l);
  	    containsGlycyrrhizinicAcid.addKeyListener(l);
  	    containsHydrogenatedVegetableOils.addKeyListener(l);
  	    containsECCompliantEgg.addKeyListener(l);
  	    containsMilkBasedFiningAgent.addKeyListener(l);
  	    containsSulphiteAmmoniaCaramel.addKeyListener(l);
  	    containsTitaniumDioxide.addKeyListener(l);

  	    contaminationRiskEgg.addKeyListener(l);
  	    contaminationRiskFish.addKeyListener(l);
  	    contaminationRiskCrustacean.addKeyListener(l);
  	    contaminationRiskMollusc.addKeyListener(l);
  	    contaminationRiskMilk.addKeyListener(l);
  	    contaminationRiskPeanut.addKeyListener(l);
  	    contaminationRiskTreeNut.addKeyListener(l);
  	    contaminationRiskSesameSeed.addKeyListener(l);
  	    contaminationRiskCelery.addKeyListener(l);
  	    contaminationRiskMustard.addKeyListener(l);
  	    contaminationRiskSoyabeans.addKeyListener(l);
  	    contaminationRiskSulphite.addKeyListener(l);
  	    contaminationRiskGluten.addKeyListener(l);
  	    contaminationRiskLupin.addKeyListener(l);
  	    contaminationRiskWheatRyeBarleyOats.addKeyListener(l);
  	    contaminationRiskMaize.addKeyListener(l);
  	    contaminationRiskAdditives.addKeyListener(l);
  	    contaminationRiskGMAdditives.addKeyListener(l);
  	    contaminationRiskArtificialFlavours.addKeyListener(l);
  	    contaminationRiskPreservatives.addKeyListener(l);
  	    contaminationRiskGlutamates.addKeyListener(l);
  	    contaminationRiskMRM.addKeyListener(l);
  	    contaminationRiskGMFoodstuffs.addKeyListener(l);
  	    contaminationRiskIrradiatedFoodstuffs.addKeyListener(l);
  	    contaminationRiskPalmOil.addKeyListener(l);
  	    
  	    processedUsingEggBasedFiningAgents.addKeyListener(l);
  	    processedUsingMilkBasedFiningAgents.addKeyListener(l);
  	    processedUsingFishBasedFiningAgents.addKeyListener(l);
  	    processedUsingPorkBasedFiningAgents.addKeyListener(l);
  	    processedUsingCrustaceanBasedFiningAgents.addKeyListener(l);
  	    
  	    suitabilityAndAllergensChecked.addKeyListener(l);
  	    lastReviewedDate.addKeyListener(l);
  	    energyKCal.addKeyListener(l);
  	    energyKJ.addKeyListener(l);
  	    totalFat.addKeyListener(l);
  	    saturatedFat.addKeyListener(l);
  	    carbohydrates.addKeyListener(l);
  	    totalSugars.addKeyListener(l);
  	    sodium.addKeyListener(l);
  	    protein.addKeyListener(l);
  	    fibre.addKeyListener(l);
  	    salt.addKeyListener(l);
	}

	/**
	 * Deletes a product and its child rows in one unit of work, but only when no stock, purchase,
	 * sales or transfer order row refers to it. Each check runs before any delete, so a refused
	 * product leaves every table untouched. Any failure rolls back and surfaces as a plain
	 * Exception.
	 */
	public static void deleteProduct(long productID) throws Exception {
		  
     	String query = "";
     	String delete = "";
     	String productCode = "";

     	try {
			query =
					" select ProductCode from " + 
	      			" tblProduct " +
					" where  ID = " + productID;
			
			ResultSet resultSet = Params.db_statement.executeQuery(query);
			
			// The code is read only for error messages. If no row matches, or the column is null,
			// messages show '' or 'null' and the checks still run.
			if (resultSet.next()) {
				productCode = resultSet.getString(1);
				if (productCode != null) {
					productCode = productCode.trim();
				}
			}
			
			resultSet.close();
	        
	        // Any single matching row is enough to block deletion, so the query selects a constant
	        // and only checks whether a row exists.
	        boolean assigned = false;
	        
	        query =
				" select 0 from " + 
      			" tblStock " +
				" where  ProductID = " + productID;
		
	        try {
				resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next()) assigned = true;
				resultSet.close();
			}
			catch (SQLException ex) {
				// SQL errors from the reference checks are rewrapped here with the SQL state and
				// vendor code. The outer Exception handler then rolls back and rethrows them
				// unchanged.
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
					"] Database error code:" + ex.getErrorCode());
			}

			if ( assigned ) {
				throw new Exception("Product code '" + productCode + 
	        			"' has been assigned to stock");
			}
			
	        // The flag is reset before each check so an earlier result cannot carry into the next
	        // table's check.
	        assigned = false;
	        
	        query =
				" select 0 from " + 
      			" tblPurchaseOrderItem " +
				" where  ProductID = " + productID;
		
	        try {
				resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next()) assigned = true;
				resultSet.close();
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
					"] Database error code:" + ex.getErrorCode());
			}

			if ( assigned ) {
				throw new Exception("Product '" + productCode + 
					"' has been assigned to one or more purchase order(s)");
			}

			assigned = false;
	        
	        query =
				" select 0 from " + 
      			" tblSalesOrderItem " +
				" where  ProductID = " + productID;
		
	        try {
				resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next()) assigned = true;
				resultSet.close();
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
					"] Database error code:" + ex.getErrorCode());
			}

			if ( assigned ) {
				throw new Exception("Product '" + productCode + 
					"' has been assigned to one or more sales order(s)");
			}

			assigned = false;
	        
	        query =
				" select 0 from " + 
      			" tblTransferOrderItem " +
				" where  ProductID = " + productID;
		
	        try {
				resultSet = Params.db_statement.executeQuery(query);
				if (resultSet.next()) assigned = true;
				resultSet.close();
			}
			catch (SQLException ex) {
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
					"] Database error code:" + ex.getErrorCode());
			}

			if ( assigned ) {
				throw new Exception("Product '" + productCode + 
					"' has been assigned to one or more warehouse transfer");
			}

	        // These deletes clear every child table the method knows about before the parent row.
	        // A new per-product table must be added here too, or the final delete may fail or
	        // leave orphan rows.
	        delete =
	        	" delete from tblProductNutrition " +
	        	" where  ProductID = " + productID;

	        Params.db_statement.executeUpdate(delete);

	        delete =
	        	" delete from tblProductRecyclability " +
	        	" where  ProductID = " + productID;

	        Params.db_statement.executeUpdate(delete);
			
	        delete =
	        	" delete from tblProductAttachments " +
	        	" where  ProductID = " + productID;

	        Params.db_statement.executeUpdate(delete);
			
	        delete =
	        	" delete from tblProductIngredient " +
	        	" where  ProductID = " + productID;

	        Params.db_statement.executeUpdate(delete);

	        delete =
	        	" delete from tblProductRawMaterialCost " +
	        	" where  ProductID = " + productID;

	        Params.db_statement.executeUpdate(delete);

	        delete =
	        	" delete from tblProductRawMaterial " +
	        	" where  ProductID = " + productID;

	        Params.db_statement.executeUpdate(delete);

	        delete =
	        	" delete from tblProductCostPrice " +
	        	" where  ProductID = " + productID;

	        Params.db_statement.executeUpdate(delete);

	        delete =
	        	" delete from tblProductMarketingAccrual " +
	        	" where  ProductID = " + productID;

	        Params.db_statement.executeUpdate(delete);

	        // The product row is removed last, after all tables keyed by ProductID, so no child
	        // row is left pointing at a missing product.
	        delete =
	        	" delete from tblProduct " +
	        	" where  ID = " + productID;

	        Params.db_statement.executeUpdate(delete);
			
	        // The commit covers every delete above, so the child tables and tblProduct change
	        // together or not at all, provided the connection is not in auto-commit mode.
	        Params.db.commit();
		}		
		catch (SQLException ex) {
			// A failing rollback is swallowed so the caller sees the original database error, not
			// the rollback error.
			try { Params.db.rollback(); } catch (SQLException ex2) {}
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() +
				"] Database error code:" + ex.getErrorCode());
		}
		catch (Exception ex) {
			// Business-rule refusals such as "assigned to stock" also roll back, then are rethrown
			// unchanged so their message reaches the caller as written.
			try { Params.db.rollback(); } catch (SQLException ex2) {}
			throw ex;
		}
	}

	/**
	 * Takes a boxed Float, so a null argument throws NullPointerException at the unboxing call.
	 */
	public void setRawMaterialCost(Float rawMaterialCost) throws Exception {
		this.rawMaterialCost.setAmount(rawMaterialCost.floatValue());
	}

	/**
	 * Moves focus back to this panel after a child dialog closes.
	 */
	public void dialogClosed() {
	    requestFocus();
	}

	public String getProductCode() {
		return productCode.getText();
	}
	
	public String getDescription() {
		return description.getText();
	}

	/**
	 * The ID is looked up from the supplier name currently selected in the combo box.
	 */
	public Integer getSupplierID() {
		return getSupplierID((String)supplier.getSelectedItem());
	}
	
	/**
	 * Returns the combo box's selected item, which may be null when nothing is selected.
	 */
	public String getSupplierName() {
		return (String)supplier.getSelectedItem();
	}
	
	/**
	 * Case volume is bottle volume times bottles per case, for example 0.7 × 6 = 4.2. The unit is
	 * whatever unit volumeOfLiquid is entered in.
	 */
	public Float getCaseVolume() {
		return new Float(volumeOfLiquid.getAmount() * bottlesPerCase.getNumber());
	}
	
	public Integer getBottlesPerCase() {
		return bottlesPerCase.getNumber();

	}
	
	public Integer getCasesPerPalletOutbound() {
		return casesPerPalletOutbound.getNumber();
	}
	
	public Float getCaseDuty() {
		return new Float(caseDuty.getAmount());
	}
	
	/**
	 * The brand ID is looked up from the brand name currently selected.
	 */
	public Integer getBrandID() {
		return getBrandID((String)brand.getSelectedItem());
	}
	
	/**
	 * The ...Str getters return the raw field text without parsing, so blank or partly typed input
	 * comes back exactly as entered.
	 */
	public String getBottlesPerCaseStr() {
		return bottlesPerCase.getText();
	}

	public String getAlcoholByVolumeStr() {
		return alcoholByVolume.getText();
	}

	public String getBottleVolumeStr() {
		return volumeOfLiquid.getText();
	}
    
    
}
