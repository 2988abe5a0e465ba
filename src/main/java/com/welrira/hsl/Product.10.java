package com.welrira.hsl;
import com.welrira.textfields.AmountField;
import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextField;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Panel holding every editable field of one product row from tblProduct. find() fills the fields
 * and the sub-panels for the current productID.
 */
class Product extends JPanel {

  private int layout = 1;

  private long productID;

  private TextField productCode = new TextField(6);
  private TextField stemCode = new TextField(6);
  private TextField description = new TextField(50);
  private String shortDescription = "";
  private AutoCompleteComboBox supplier = new AutoCompleteComboBox(new Vector<>());
  private JCheckBox inactive = new JCheckBox("Inactive", false);
  private JCheckBox primarySKU = new JCheckBox("Primary SKU", false);
  private JCheckBox includeOnRollingStockRpt = new JCheckBox("Include on rolling stock", false);
  private TextField sazeracDescription = new TextField(18);
  private AutoCompleteComboBox brand = new AutoCompleteComboBox(new Vector<>());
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
  private TextField otherWeightBottleDescription = new TextField(5);
  private AmountField otherWeightBottle = new AmountField(5);
  private TextField otherWeightBottleDescription2 = new TextField(5);
  private AmountField otherWeightBottle2 = new AmountField(5);
  private TextField otherWeightBottleDescription3 = new TextField(5);
  private AmountField otherWeightBottle3 = new AmountField(5);
  private AmountField cardboardWeightInnerPack = new AmountField(5);
  private AmountField plasticWeightInnerPack = new AmountField(5);
  private ProductIngredient ingredients;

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
}
