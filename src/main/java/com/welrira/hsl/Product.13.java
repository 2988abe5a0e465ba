package com.welrira.hsl;
import com.welrira.textfields.LightDateField;
import java.sql.ResultSet;
import java.sql.SQLException;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Panel that edits the nutrition and dietary details of one product. The details are saved as a
 * single row of tblProductNutrition, keyed by productID.
 */
class Product extends JPanel {

    /**
     * Key of the row to save. It is used by the existence check, as the first inserted value, and
     * in the update's where clause, so all three always refer to the same product.
     */
    private long productID;

	/**
	 * Every combo is built from the same booleanValues list. The save stores the selected index,
	 * not the shown text, so reordering or adding entries in booleanValues changes what is written
	 * for every field.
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
}
