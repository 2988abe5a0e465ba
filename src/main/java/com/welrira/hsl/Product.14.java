package com.welrira.hsl;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextField;
import java.sql.ResultSet;
import java.util.Vector;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Editing panel for one product row of tblProduct. The field set mirrors the columns read in
 * modified(), so a new column needs a field here, a column in the select list and a comparison
 * below.
 */
class Product extends JPanel {
	/**
	 * Key of the tblProduct row this panel shows. It is put straight into the where clause of
	 * modified().
	 */
	private long productID;
	
	/**
	 * Product and stem codes are compared after trimming, so leading or trailing blanks typed into
	 * these boxes never count as a change.
	 */
	private TextField productCode = new TextField(6), stemCode = new TextField(6);
	private TextField description = new TextField(50);
	/**
	 * Only the selected item's text is held here. modified() turns it back into an ID with
	 * getSupplierID before comparing it with the stored SupplierID.
	 */
	private AutoCompleteComboBox supplier = new AutoCompleteComboBox(new Vector<String>());
	private JCheckBox inactive = new JCheckBox("Inactive", false);
	private JCheckBox primarySKU = new JCheckBox("Primary SKU", false);
	private JCheckBox includeOnRollingStockRpt = new JCheckBox("Include on rolling stock", false);
	private TextField sazeracDescription = new TextField(18);
    private AutoCompleteComboBox brand = new AutoCompleteComboBox(new Vector<String>());
    private AutoCompleteComboBox productCategory = new AutoCompleteComboBox(new Vector<String>());
    private AutoCompleteComboBox variety = new AutoCompleteComboBox(new Vector<String>());
    private AutoCompleteComboBox variant = new AutoCompleteComboBox(new Vector<String>());
    /**
     * Amount fields are read with getAmount() and cast to float before comparison, to match the
     * float read from the row.
     */
    private AmountField alcoholByVolume = new AmountField(5);
    private AmountField volumeOfLiquid = new AmountField(5);
    private AutoCompleteComboBox productLevel = new AutoCompleteComboBox(new Vector<String>());
    private AutoCompleteComboBox palletType =new AutoCompleteComboBox(new Vector<String>());
    /**
     * Number fields are compared as ints against the stored ints, so an empty box must give the
     * same number a NULL column gives, 0, to count as unchanged.
     */
    private NumberField bottlesPerInnerPack = new NumberField(5);
    private NumberField innerPacksPerCase = new NumberField(5);
    private NumberField bottlesPerCase = new NumberField(5);
    private NumberField casesPerLayer = new NumberField(5);
    private NumberField layersPerPalletInbound = new NumberField(5);
    private NumberField casesPerPalletInbound = new NumberField(5);
    private NumberField layersPerPalletOutbound = new NumberField(5);
    private NumberField casesPerPalletOutbound = new NumberField(5);
    /**
     * The stored DutyTypeID is compared with this box's selected index rather than a looked-up ID.
     * The list order must therefore match the IDs, with ID n at position n.
     */
    private AutoCompleteComboBox dutyType =  new AutoCompleteComboBox(new Vector<String>());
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
     * Both checkboxes have no label text. Their captions come from wherever the panel is laid out.
     */
    private JCheckBox legalDueDiligence = new JCheckBox("", false);
    private JCheckBox detailsComplete = new JCheckBox("", false); 
    private TextField storageTemperature = new TextField(20);
    private TextField legalName = new TextField(20);
    private TextField countryOfOrigin  = new TextField(20);
    private TextField lotNumberLocation  = new TextField(20);
    private TextField lotNumberSequence   = new TextField(20);
    private NumberField shelfLifeDaysFromProduction = new NumberField(5);
    private NumberField shelfLifeDaysOnceOpened = new NumberField(5);
    private AmountField bottleWeight = new AmountField(5);
    /**
     * Dimensions are held as free text, not numbers, so they are compared as trimmed strings. "10"
     * and "10.0" count as different.
     */
    private TextField bottleHeight   = new TextField(5);
    private TextField bottleWidth   = new TextField(5);
    private TextField bottleDepth   = new TextField(5);
    private AmountField innerPackWeight = new AmountField(5);
    private TextField innerPackHeight   = new TextField(5);
    private TextField innerPackWidth   = new TextField(5);
    private TextField innerPackDepth   = new TextField(5);
    private AmountField caseWeight = new AmountField(5);
    private TextField caseHeight   = new TextField(5);
    private TextField caseWidth   = new TextField(5);
    private TextField caseDepth   = new TextField(5);
    private AmountField palletWeight = new AmountField(5);
    private TextField palletHeight   = new TextField(5);
    private TextField palletWidth   = new TextField(5);
    private TextField palletDepth   = new TextField(5);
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
     * The three "other" bottle weights each pair a free-text description with an amount, and both
     * halves are checked separately.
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
}
