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
    
    
}
