package com.welrira.hsl;
import com.welrira.utils.StringManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ImportFullProductDetails {

   class ImportDataThread extends Thread {

      /**
       * Saves one item/material recycling record for the product. On any failure the shared
       * connection is rolled back before the error is rethrown, so work from the same transaction
       * is undone as well.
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
            try    { Params.db.rollback();                          }
            catch (SQLException sqlex) { };
            // The SQL state and vendor error code are folded into the message because the plain
            // Exception thrown here does not carry them.
            throw new Exception(ex.getMessage()+" ["+ex.getSQLState()+"] Database error code:"+ex.getErrorCode());
         }
         catch (Exception ex) {
            try    { Params.db.rollback();                          }
            catch (SQLException sqlex) { };
            throw ex;
         }
      }

      /**
       * Only suppliers with SupplierType 1 match. Returns 0 when the name is null, empty or not
       * found, so callers cannot tell a missing supplier from a blank name. When several rows
       * match, the first one the database returns is used.
       */
      private int getSupplierID(String supplierName) throws Exception {
         int supplierID = 0;
         if (supplierName != null && !supplierName.equals("")) {
            String query = " select ID from   tblSupplier" +
                           " where  SupplierType = 1" +
                           " and    Name = ?";
            try {
               PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(query);
               try {
                  statement.setString(1, supplierName);
                  ResultSet resultSet = statement.executeQuery();
                  if (resultSet.next()) {
                     // Returns the supplier ID if found
                     supplierID = resultSet.getInt(1);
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
         return supplierID;
      }

      /**
       * Unlike the other lookups, the brand name is trimmed before matching. Returns 0 when the
       * name is null, empty or not found.
       */
      private int getBrandID(String brandName) throws Exception {
         int brandID = 0;
         if (brandName != null && !brandName.equals("")) {
            String query = " select ID from   tblBrand" +
                           " where  Name = ?";
            try {
               PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(query);
               try {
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
       * Returns 0 when the name is null, empty or has no exact match; the name is not trimmed.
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
       * Returns 0 when the name is null, empty or has no exact match; the name is not trimmed.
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
       * Null text parts are treated as empty. Example: brand "Acme", category "Gin", ABV 40, 6
       * bottles of 0.7 gives "Acme Gin 40% 6 x 70cl".
       */
      private String getProductDescription(int format, String brand, String productCategory, String   variety, String   variant,
            float alcoholByVolume, int bottlesPerCase, float volumeOfLiquid) {
         String description = "";
         if (brand == null) brand = "";
         if (productCategory == null) productCategory = "";
         if (variety == null) variety = "";
         if (variant == null) variant = "";

         // Build the Product Description as the concatenation of the Brand, Product Category, Variety and Variant (the latter only for format 2)
         description = brand.trim()+" "+productCategory.trim();
         // The emptiness test is on the untrimmed value, so a whitespace-only variety still adds a
         // separator and then appends nothing.
         if (!variety.equals("")) {
            if (!description.equals("")) {
               description += " ";
            }
            description += variety.trim();
         }
         // The variant is used only for format 2; for any other format it is ignored even when
         // set.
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
            // Whole-number ABV prints without a decimal point (5.0 gives "5%"); other values use
            // float toString (4.5 gives "4.5%").
            if (alcoholByVolume == (int)alcoholByVolume) {
               // Always true here, since a nonzero float that equals its int cast cannot cast to
               // 0.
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
            if (!description.equals("")) description += " ";
            description += bottlesPerCase+" x ";
            // Volumes of one litre or more print in litres (1.5 gives "1.5Ltr", 2.0 gives "2Ltr");
            // smaller volumes print in centilitres.
            if (volumeOfLiquid >= 1) {
               if (volumeOfLiquid == (int)volumeOfLiquid) {
                  description += String.format("%d", (int)volumeOfLiquid)+"Ltr";
               }
               else {
                  description += String.format("%s", volumeOfLiquid)+"Ltr";
               }
            }
            else {
               // Litres are converted to centilitres and rounded to two places, so 0.75 gives
               // "75cl" and 0.375 gives "37.5cl".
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

   }
}
