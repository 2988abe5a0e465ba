package com.welrira.hsl;
import com.welrira.textfields.AmountField;
import com.standbysoft.component.date.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Tab panel for one product's packaging weights, dietary suitability and allergen answers. Each
 * answer is a combo box built from booleanValues, and all of them are fields so other code can
 * read and set them after the panels are built.
 */
class Product extends JPanel
{

   /**
    * Selects which branch of setupAllergenPanel lays out the allergen grid. Any value other than 0
    * or 1 leaves the allergen details panel empty and the heading panel without its left inset.
    */
   private int layout = 1; //0 - horizontal; 1 - vertical

   /**
    * The wood weight is labelled in Kg and the plastic weight in g, so anything reading these two
    * fields must convert them separately.
    */
   private AmountField woodWeightOther = new AmountField(5);
   private AmountField plasticWeightOther = new AmountField(5);

   /**
    * Every combo box below shares the one booleanValues array, so changing that array changes the
    * choices offered by all of them.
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
}
