package com.welrira.hsl;
import com.welrira.textfields.LightDateField;
import java.sql.ResultSet;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Panel holding one product's suitability, certification and allergen flags as combo boxes. All of
 * them share the same booleanValues list, so a selected index means the same thing in every box.
 */
class Product extends JPanel {

    /**
     * Identifies the row in tblProductNutrition that modifiedProductNutrition reads. It is a long,
     * so it is joined into the query text without quotes.
     */
    private long productID;

    /**
     * Every flag box is built from booleanValues. getBooleanValueIndex must map a stored string to
     * a position in this same list, or the comparisons in modifiedProductNutrition will report
     * changes that the user did not make.
     */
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
}
