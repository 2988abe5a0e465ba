package com.welrira.hsl;
import java.sql.ResultSet;
import java.sql.SQLException;
import javax.swing.JComboBox;
import javax.swing.JPanel;

class Product extends JPanel {

	private long productID;

	private JComboBox	vegetarian							= new JComboBox(
																	Product.booleanValues),
			vegan = new JComboBox(Product.booleanValues),
			coeliac = new JComboBox(Product.booleanValues),
			lactoseIntolerant = new JComboBox(Product.booleanValues),
			nutAllergy = new JComboBox(Product.booleanValues),
			sesameAllergy = new JComboBox(Product.booleanValues),
			organic = new JComboBox(Product.booleanValues),
			kosher = new JComboBox(Product.booleanValues),
			halal = new JComboBox(Product.booleanValues),
			organicallyCertified = new JComboBox(Product.booleanValues),
			kosherCertified = new JComboBox(Product.booleanValues),
			halalCertified = new JComboBox(Product.booleanValues),
			biodynamicallyCertified = new JComboBox(
					Product.booleanValues),
			fairtradeCertified = new JComboBox(Product.booleanValues),
			gmoCertified = new JComboBox(Product.booleanValues),
			presenceOfGMO = new JComboBox(Product.booleanValues),
			presenceOfIrradiation = new JComboBox(
					Product.booleanValues),
			containsEgg = new JComboBox(Product.booleanValues),
			containsFish = new JComboBox(Product.booleanValues),
			containsCrustacean = new JComboBox(Product.booleanValues),
			containsMollusc = new JComboBox(Product.booleanValues),
			containsMilk = new JComboBox(Product.booleanValues),
			containsPeanut = new JComboBox(Product.booleanValues),
			containsTreeNut = new JComboBox(Product.booleanValues),
			containsSesameSeed = new JComboBox(
					Product.booleanValues),
			containsCelery = new JComboBox(Product.booleanValues),
			containsMustard = new JComboBox(Product.booleanValues),
			containsSoyabeans = new JComboBox(Product.booleanValues),
			containsSulphite = new JComboBox(Product.booleanValues),
			containsGluten = new JComboBox(Product.booleanValues),
			containsLupin = new JComboBox(Product.booleanValues),
			containsWheatRyeBarleyOats = new JComboBox(
					Product.booleanValues),
			containsMaize = new JComboBox(Product.booleanValues),
			containsAdditives = new JComboBox(Product.booleanValues),
			containsGMAdditives = new JComboBox(Product.booleanValues),
			containsArtificialFlavours = new JComboBox(
					Product.booleanValues),
			containsPreservatives = new JComboBox(Product.booleanValues),
			containsGlutamates = new JComboBox(Product.booleanValues),
			containsMRM = new JComboBox(Product.booleanValues),
			containsGMFoodstuffs = new JComboBox(Product.booleanValues),
			containsIrradiatedFoodstuffs = new JComboBox(
					Product.booleanValues),
			containsPalmOil = new JComboBox(Product.booleanValues),
			containsAspartame = new JComboBox(Product.booleanValues),
			containsBenzoates = new JComboBox(Product.booleanValues),
			containsCacao = new JComboBox(Product.booleanValues),
			containsCaffeine = new JComboBox(Product.booleanValues),
			containsEggBasedFiningAgent = new JComboBox(
					Product.booleanValues),
			containsGlycyrrhizinicAcid = new JComboBox(
					Product.booleanValues),
			containsHydrogenatedVegetableOils = new JComboBox(
					Product.booleanValues),
			containsECCompliantEgg = new JComboBox(Product.booleanValues),
			containsMilkBasedFiningAgent = new JComboBox(
					Product.booleanValues),
			containsSulphiteAmmoniaCaramel = new JComboBox(
					Product.booleanValues),
			containsTitaniumDioxide = new JComboBox(Product.booleanValues),
			contaminationRiskEgg = new JComboBox(Product.booleanValues),
			contaminationRiskFish = new JComboBox(Product.booleanValues),
			contaminationRiskCrustacean = new JComboBox(
					Product.booleanValues),
			contaminationRiskMollusc = new JComboBox(Product.booleanValues);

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
}
