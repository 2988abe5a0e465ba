package com.welrira.hsl;
import com.welrira.textfields.AmountField;
import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextField;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

class Product extends JPanel {
	/**
	 * Zero means the product has not been saved yet. cloneProduct sets it to zero for that reason.
	 */
	private long productID;
	private TextField productCode = new TextField(6);
	private TextField stemCode = new TextField(6);
	private TextField description = new TextField(50);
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
	
	// bottlingUnit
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
	
	// packaging spec
	private AmountField bottleWeight = new AmountField(5);
	/**
	 * Dimensions are free text, unlike the weights, which are numeric amount fields.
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
        private AmountField glassWeightBottle = new AmountField( 5 );
        private AmountField cardboardWeightBottle = new AmountField( 5 );
        private AmountField metalWeightBottle = new AmountField( 5 );
        private AmountField corkWeightBottle = new AmountField( 5 );
        private AmountField plasticWeightBottle = new AmountField( 5 );
        private AmountField woodWeightBottle = new AmountField( 5 );
        private AmountField steelWeightBottle = new AmountField( 5 );
        private AmountField waxWeightBottle = new AmountField( 5 );
        private AmountField ceramicWeightBottle = new AmountField( 5 );
        private AmountField rubberWeightBottle = new AmountField( 5 );
        private TextField otherWeightBottleDescription = new TextField( 5 );
        private AmountField otherWeightBottle = new AmountField( 5 );
        private TextField otherWeightBottleDescription2 = new TextField( 5 );
	
	private ProductIngredient ingredients;
	private ProductCostPrice productCostPrice;
	private ProductRawMaterialCost rawMaterialCosts;
	private ProductRawMaterialProduct rawMaterialProducts;
	private ProductMarketingAccrual marketingAccrual;
	private ProductRecyclability recyclability;
	private ProductAttachments attachments;
	
	/**
	 * Reset to false when a product is cloned, so the copy is not treated as an existing record.
	 */
	private boolean foundProduct = false;
	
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
