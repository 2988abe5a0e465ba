/*
 * Builds a Swing search panel whose combo boxes and text fields collect filters for POS kits and
 * for the products inside them, then turns the chosen values into SQL WHERE text that a caller
 * appends to its own query. Each get... loader runs a query on the shared Params.db_statement,
 * refills a pair of parallel ID and name vectors that start with a 0/"" placeholder, hands the
 * names to one combo box and reapplies the previous selection. getWhereClause later maps each
 * selected name back to its ID through the matching lookup method, and it nests
 * getProductWhereClause as an IN subquery over kit items. The expected order is construction, then
 * init, which loads every list before clear selects the placeholders, then getWhereClause whenever
 * a search runs. Listeners on the product Brand and Inactive combos reload the dependent lists
 * while the user is picking values.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/**
 * Panel with two filter groups: the upper rows constrain tblPOSKit columns directly, and the
 * tabbed lower part constrains tblPOSProduct columns, reaching kits through tblPOSKitItem. All
 * state lives in the combo boxes, the lookup vectors and currentBrandIndex, and nothing is read
 * from the database until loadDropdowns runs.
 */
class POSKitSearch extends JPanel {
   //--- Constants -----------------------------------------------------------
   public static final String[]booleanValues = {"", "Yes", "No"};
   /**
    * Indices into booleanValues: position 0 is the blank entry meaning no filter, 1 produces 'T'
    * and 2 produces 'F' in the generated SQL, so these numbers must stay in step with the array
    * order.
    */
   public static final int    booleanValue_YES          = 1;
   public static final int    booleanValue_NO           = 2;
   /**
    * Text of the entries at positions 1 and 2 of booleanValues.
    */
   public static final String booleanValue_YES_VAL      = "Yes";
   public static final String booleanValue_NO_VAL       = "No";   
   /**
    * The positions in this array are the values of the three matchingValue constants below, so
    * reordering the array changes what each constant refers to.
    */
   public static final String[]matchingValues = {"Starts with", "Contains", "Ends with"};
   public static final int    matchingValue_STARTS_WITH = 0;
   public static final int    matchingValue_CONTAINS    = 1;
   public static final int    matchingValue_ENDS_WITH   = 2;

   //-------------------------------------------------------------------------
   private Object        parent;      
   /**
    * Owner window for every error dialog this panel shows.
    */
   private JFrame        parentFrame; 
   
   /**
    * The first five fields filter kits themselves: brand, name and sales rep are chosen from
    * loaded lists and translated to IDs, kitCode is compared as exact text, and active picks the
    * Active flag.
    */
   private AutoCompleteComboBox brand        	     = new AutoCompleteComboBox(new Vector<String> ());
   private AutoCompleteComboBox name                 = new AutoCompleteComboBox(new Vector<String> ());
   private AutoCompleteComboBox salesRep             = new AutoCompleteComboBox(new Vector<String> ());
   private TextField            kitCode         	     = new TextField(10);
   /**
    * clear sets this to Yes, so a fresh search returns only kits whose Active column is 'T' unless
    * the user blanks it.
    */
   private JComboBox            active         	     = new JComboBox(booleanValues);
          
   /**
    * The fields from here down feed getProductWhereClause; a kit matches when at least one of its
    * items points at a product that meets every chosen product condition.
    */
   private TextField            productCode        = new TextField(6);
   private AutoCompleteComboBox productDescription = new AutoCompleteComboBox(new Vector<String> ());
   private AutoCompleteComboBox supplier           = new AutoCompleteComboBox(new Vector<String> ());
   /**
    * Besides filtering kits, changing this choice reloads the product description list so that it
    * offers only products with the chosen Inactive flag.
    */
   private JComboBox            inactive       	 = new JComboBox(booleanValues);
   private AutoCompleteComboBox productBrand       = new AutoCompleteComboBox(new Vector<String> ());
   private AutoCompleteComboBox brandOwner         = new AutoCompleteComboBox(new Vector<String> ());
   private AutoCompleteComboBox productCategory    = new AutoCompleteComboBox(new Vector<String> ());
   private AutoCompleteComboBox productColour      = new AutoCompleteComboBox(new Vector<String> ());
   private AutoCompleteComboBox productSize        = new AutoCompleteComboBox(new Vector<String> ());
   /**
    * Filled from POSProduct.genders at construction and never reloaded. Its selected position is
    * written straight into the SQL as GenderID, and position 0 is treated as no filter.
    */
   private AutoCompleteComboBox gender             = new AutoCompleteComboBox(Arrays.asList(POSProduct.genders));
   
   /**
    * Each ID vector pairs with the name vector after it: entry i of one belongs to entry i of the
    * other. Every loader puts a 0 (or "") placeholder with a blank name at position 0, so the
    * blank combo entry maps to ID 0. Lookups use indexOf, so when two rows share a name the first
    * one's ID is used.
    */
   private Vector<Integer> posKitIDs               = new Vector<Integer> ();
   private Vector<String>  posKitNames             = new Vector<String> (); 
   private Vector<Integer> brandIDs        	       = new Vector<Integer> ();
   private Vector<String>  brandNames              = new Vector<String> (); 
   /**
    * User IDs are kept as strings because tblUser.UserID is read with getString and is quoted in
    * the generated SQL.
    */
   private Vector<String>  userIDs                 = new Vector<String> (); 
   private Vector<String>  userNames               = new Vector<String> (); 
   private Vector<Integer> productIDs              = new Vector<Integer> ();
   private Vector<String>  productDescriptions     = new Vector<String> ();
   private Vector<Integer> supplierIDs             = new Vector<Integer> ();
   private Vector<String>  supplierNames           = new Vector<String> ();
   private Vector<Integer> brandOwnerIDs           = new Vector<Integer> ();
   private Vector<String>  brandOwnerNames         = new Vector<String> ();
   private Vector<Integer> productCategoryIDs      = new Vector<Integer> ();
   private Vector<String>  productCategoryNames    = new Vector<String> ();
   private Vector<Integer> productColourIDs        = new Vector<Integer> ();
   private Vector<String>  productColourNames      = new Vector<String> ();
   private Vector<Integer> productSizeIDs          = new Vector<Integer> ();
   private Vector<String>  productSizeNames        = new Vector<String> ();
   
   /**
    * Index of the product Brand entry whose owner and categories were last loaded. Both Brand
    * listeners compare against it, so the reload runs once per real change even when an action
    * event and an item event both arrive for the same selection. It starts at 0 to match the blank
    * placeholder.
    */
   private int             currentBrandIndex		 = 0;


   //-------------------------------------------------------------------------
   POSKitSearch(Object caller, JFrame callersFrame) {
      parent      = caller;      
      parentFrame = callersFrame;       
      setupPanel();
   }

   //-------------------------------------------------------------------------
   private void setupPanel() {
      // The list combos for the kit filters accept typed text; the same editable, white and strict
      // settings are repeated for each product list combo in posProductPanel.
      brand.setEditable(true);
      brand.setBackground(Color.white);
      brand.setStrict(true);
      name.setEditable(true);
      name.setBackground(Color.white);
      name.setStrict(true);
      salesRep.setEditable(true);
      salesRep.setBackground(Color.white);
      salesRep.setStrict(true);
      
      // Row 0 holds the headings for row 1. The label made of spaces pushes "Name:" to the right
      // so that it sits roughly over the name combo, whose position depends on the 200-pixel width
      // getBrands gives the brand combo.
      JPanel row0Panel = new JPanel();
      row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      row0Panel.add(new JLabel("Brand:"));
	   row0Panel.add(new JLabel("                                                         "));
 	   row0Panel.add(new JLabel("Name:"));
      row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

      // The field rows use a 5-pixel horizontal gap while the label rows use 0 plus a 5-pixel side
      // border; FlowLayout also puts its gap before the first component, so labels and fields
      // start at the same x.
      JPanel row1Panel = new JPanel();
      row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
	   row1Panel.add(brand);
      row1Panel.add(name);

      JPanel row2Panel = new JPanel();
      row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      // The labels made of spaces set the horizontal offset of "Kit code:" and "Active:" so that
      // each heading lines up over its field in row 3; changing a field's width means retuning
      // these strings.
      row2Panel.add(new JLabel("Sales rep:"));
      row2Panel.add(new JLabel("                    "));
      row2Panel.add(new JLabel("Kit code:"));
	   row2Panel.add(new JLabel("                        "));
      row2Panel.add(new JLabel("Active:"));
      row2Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

      JPanel row3Panel = new JPanel();
      row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
      row3Panel.add(salesRep);
      row3Panel.add(kitCode);
      row3Panel.add(active);

      // The four rows are stacked with 2-pixel struts. Wrapping the box in a left-aligned
      // FlowLayout panel keeps it at its preferred width instead of letting the NORTH region
      // stretch it.
      Box titleBox1 = Box.createVerticalBox();
      titleBox1.add(row0Panel);
      titleBox1.add(Box.createVerticalStrut(2));
      titleBox1.add(row1Panel);
      titleBox1.add(Box.createVerticalStrut(2));
      titleBox1.add(row2Panel);
      titleBox1.add(Box.createVerticalStrut(2));
      titleBox1.add(row3Panel); 

      JPanel titlePanel = new JPanel();
      titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      titlePanel.add(titleBox1);
      
      // The product filters sit in a single tab built by posProductPanel, which also attaches the
      // listeners that reload dependent lists.
      JTabbedPane posKitPane = new JTabbedPane();
      posKitPane.add("POS Product(s)", posProductPanel());

      JPanel detailsPanel = new JPanel();
      detailsPanel.setLayout(new BorderLayout());
      detailsPanel.add(titlePanel, BorderLayout.NORTH);
      detailsPanel.add(posKitPane, BorderLayout.CENTER);

      // Placing detailsPanel in NORTH gives it its preferred height; the 10-pixel vertical gap of
      // this BorderLayout applies only between filled regions.
      setLayout(new BorderLayout(0, 10));
      add(detailsPanel, BorderLayout.NORTH);
      setBorder(new EmptyBorder(5, 5, 5, 5));
   }

   //-------------------------------------------------------------------------
   private JPanel posProductPanel() {
      // Builds the product filter tab and wires its listeners. The listeners call loaders that
      // read other combos and lookup vectors, so they produce correct lists only after
      // loadDropdowns has filled those vectors.
      productDescription.setEditable(true);   
      productDescription.setBackground(Color.white);
      productDescription.setStrict(true);
      supplier.setEditable(true);
      supplier.setBackground(Color.white);
      supplier.setStrict(true);
      // An action listener and an item listener both reload the product list when Inactive
      // changes. Failures are shown in a dialog rather than thrown, because listener methods
      // cannot throw the checked Exception that getProducts declares.
      inactive.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ae) {
            try {
               getProducts();
            } catch (Exception ex) {
               JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
         }
      });
      // Reacts only to SELECTED, ignoring the DESELECTED event that is raised for the entry being
      // left.
      inactive.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent ie) {
            if (ie.getStateChange() == ItemEvent.SELECTED) {
	           try {
                  	   	 getProducts();
                       } catch (Exception ex) {
                          JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                       }	
               }  
         }
      });
      productBrand.setEditable(true);
      productBrand.setBackground(Color.white);
      // deriveFont(Font.PLAIN) keeps the family and size but drops any bold style; the same is
      // done for each product list combo below.
      productBrand.setFont((productBrand.getFont()).deriveFont(Font.PLAIN));
      productBrand.setStrict(true);
      // On a real change of Brand, the Owner combo is set to that brand's owner and the category
      // list is narrowed to categories that have products of that brand. Example: moving from
      // entry 0 to entry 3 runs the reload and records 3, and a second event for entry 3 is then
      // ignored.
      productBrand.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ae) {
        	 if (productBrand.getSelectedIndex() != currentBrandIndex) {
        		 currentBrandIndex = productBrand.getSelectedIndex();
        		 
            // The category text is captured before getProductCategories replaces the list, then
            // reapplied if it was not blank, so the user's category choice is carried across the
            // rebuild.
            String currProductCategory = (String)productCategory.getSelectedItem();
	           try {
               setBrandOwner();
               getProductCategories();
            } catch (Exception ex) {
               JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
            // The restore runs even when the reload above failed and only a dialog was shown.
            if (currProductCategory != null && !currProductCategory.equals("")) {
               productCategory.setSelectedItem(currProductCategory);
            }
        	 }
         }
      });
      // Mirrors the action listener but only for SELECTED events; whichever of the two sees the
      // new index first does the reload, and the other finds currentBrandIndex already equal.
      productBrand.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent ie) {
            if (ie.getStateChange() == ItemEvent.SELECTED) {
               if (productBrand.getSelectedIndex() != currentBrandIndex) {
            	   currentBrandIndex = productBrand.getSelectedIndex();
            	   
            	   String currProductCategory = (String)productCategory.getSelectedItem();
                try {
                  setBrandOwner();
                  getProductCategories();
               } catch (Exception ex) {
                  JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               }	
                  
               if (currProductCategory != null && !currProductCategory.equals("")) {
                  productCategory.setSelectedItem(currProductCategory);
               }
            } 
         }   
      }});
      brandOwner.setEditable(true);
      brandOwner.setBackground(Color.white);
      brandOwner.setFont((brandOwner.getFont()).deriveFont(Font.PLAIN));
      brandOwner.setStrict(true);
      productCategory.setEditable(true);
      productCategory.setBackground(Color.white);
      productCategory.setFont((productCategory.getFont()).deriveFont(Font.PLAIN));
      productCategory.setStrict(true);
      productColour.setEditable(true);
      productColour.setBackground(Color.white);
      productColour.setFont((productColour.getFont()).deriveFont(Font.PLAIN));
      productColour.setStrict(true);
      productSize.setEditable(true);
      productSize.setBackground(Color.white);
      productSize.setFont((productSize.getFont()).deriveFont(Font.PLAIN));
      productSize.setStrict(true);
      gender.setBackground(Color.white);
      gender.setFont((gender.getFont()).deriveFont(Font.PLAIN));
      gender.setStrict(true);
      // The height is pinned to 20 pixels, the height the loaders give the other combos, while the
      // width computed from the gender entries is kept.
      gender.setPreferredSize(new Dimension((int)gender.getPreferredSize().getWidth(), 20));

      // Each field goes into its own left-aligned FlowLayout panel because GridLayout stretches a
      // component to fill its whole cell; the wrapper keeps every field at its preferred width.
      JPanel productCodePanel = new JPanel();
      productCodePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      productCodePanel.add(productCode);
      JPanel productDescriptionPanel = new JPanel();
      productDescriptionPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      productDescriptionPanel.add(productDescription);
      JPanel supplierPanel = new JPanel();
      supplierPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      supplierPanel.add(supplier);
      JPanel inactivePanel = new JPanel();
      inactivePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      inactivePanel.add(inactive);
      JPanel brandPanel = new JPanel();
      brandPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      brandPanel.add(productBrand);
      JPanel brandOwnerPanel = new JPanel();
      brandOwnerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      brandOwnerPanel.add(brandOwner);
      JPanel productCategoryPanel = new JPanel();
      productCategoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      productCategoryPanel.add(productCategory);
      JPanel productColourPanel = new JPanel();
      productColourPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      productColourPanel.add(productColour);
      JPanel productSizePanel = new JPanel();
      productSizePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      productSizePanel.add(productSize);
      JPanel genderPanel = new JPanel();
      genderPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      genderPanel.add(gender);

      
      JPanel labelsPanel = new JPanel();
      // Ten label rows beside ten field rows; a larger vertical gap here than in fieldsPanel keeps
      // each label level with its taller field panel.
      labelsPanel.setLayout(new GridLayout(10, 0, 0, 7));
      // These ten labels must stay in the same order as the ten field panels added to fieldsPanel,
      // because the two grids sit side by side and pair up row by row.
      labelsPanel.add(new JLabel("Code: "));
      labelsPanel.add(new JLabel("Description: "));
      labelsPanel.add(new JLabel("Supplier: "));
      labelsPanel.add(new JLabel("Inactive: "));
      labelsPanel.add(new JLabel("Brand: "));
      labelsPanel.add(new JLabel("Owner: "));
      labelsPanel.add(new JLabel("Category: "));
      labelsPanel.add(new JLabel("Colour: "));
      labelsPanel.add(new JLabel("Size: "));  
      labelsPanel.add(new JLabel("Gender: "));

      JPanel fieldsPanel = new JPanel();
      // With 0 columns, the row count of 10 is fixed and GridLayout derives a single column from
      // the ten components.
      fieldsPanel.setLayout(new GridLayout(10, 0, 0, 3));
      fieldsPanel.add(productCodePanel);
      fieldsPanel.add(productDescriptionPanel);
      fieldsPanel.add(supplierPanel);
      fieldsPanel.add(inactivePanel);
      fieldsPanel.add(brandPanel);
      fieldsPanel.add(brandOwnerPanel);
      fieldsPanel.add(productCategoryPanel);
      fieldsPanel.add(productColourPanel);
      fieldsPanel.add(productSizePanel);
      fieldsPanel.add(genderPanel);

      // The label grid and the field grid sit next to each other in a left-aligned flow, each at
      // its preferred size, inside a 10-pixel margin.
      JPanel detailsPanel = new JPanel();
      detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      detailsPanel.add(labelsPanel);
      detailsPanel.add(fieldsPanel);
      detailsPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

      return detailsPanel;
   }

   //-------------------------------------------------------------------------
   private String getBrandName(int brandID) {
      // Reverse of getBrandID: returns the name at the position of the given ID, or null when the
      // ID is not in the loaded list; ID 0 gives the placeholder "" once getBrands has run.
      String brandName = null;

      int i = brandIDs.indexOf(Integer.valueOf(brandID));
      if (i >= 0) {
         brandName = brandNames.elementAt(i);
      }

      return brandName;
   }

   //-------------------------------------------------------------------------
   private int getBrandID(String brandName) {
      // Returns the ID paired with an exact name match, or 0 when the name is not in the list. The
      // blank placeholder also maps to 0, so "" resolves to index 0 and returns 0.
      Integer brandID = Integer.valueOf(0);

      int i = brandNames.indexOf(brandName);
      if (i >= 0) {
         brandID = brandIDs.elementAt(i);
      }

      return brandID.intValue();
   }

   //-------------------------------------------------------------------------
   private void getBrands() throws Exception {
      // Rebuilds the brand lookup from tblBrand in Name order and gives the names to both the kit
      // Brand combo and the product Brand combo. Clearing first and adding the placeholder before
      // the query keeps position 0 as the blank no-filter entry.
      brandIDs.removeAllElements();
   	   brandNames.removeAllElements();
      
   	   brandIDs.addElement(Integer.valueOf(0));
   	   brandNames.addElement("");

      String query = " select ID," +
    		  		  "\t Name from" +
    		  		  "\t tblBrand order by Name";
      try {
         ResultSet resultSet = Params.db_statement.executeQuery(query);

         while (resultSet.next()) {
            int brandID = resultSet.getInt(1);
            
            String brandName = resultSet.getString(2);
            // Names are trimmed so that leading or trailing spaces in stored values do not spoil
            // the exact indexOf matches done later; a null name stays null.
            if (brandName != null) {
               brandName = brandName.trim();
            }

            brandIDs.addElement(Integer.valueOf(brandID));
   	    	 brandNames.addElement(brandName);
         }

         resultSet.close();
      } catch (SQLException ex) {
         // The SQLException is rewrapped as a plain Exception whose message carries the SQL state
         // and the vendor error code, and that message is what the error dialogs display.
         throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      
      // The current text is read before setDataList and written back afterwards, so a reload keeps
      // the selection whenever its name is still listed.
      String currValue = (String)brand.getSelectedItem();
      
      brand.setDataList(brandNames);
      
      if (currValue != null) {
         brand.setSelectedItem(currValue);
      }
   
      // The width is set after the list is filled; this 200-pixel width also determines where the
      // row-0 "Name:" heading has to line up.
      brand.setPreferredSize(new Dimension(200, 20));
      
      currValue = (String)productBrand.getSelectedItem();
      
      // This combo's listeners resolve the selected brand through getBrandID, so brands must be
      // loaded before the owner and category reloads can find a brand's ID.
      productBrand.setDataList(brandNames);
  
      if (currValue != null) {
         productBrand.setSelectedItem(currValue);
      }

      productBrand.setPreferredSize(new Dimension(200, 20));
   
  }
   
   
   //-------------------------------------------------------------------------
   private String getPOSKitName(int posKitID) {
      // Same scheme as getBrandName, over the kit list: null when the ID is not loaded.
      String posKitName = null;

      int i = posKitIDs.indexOf(Integer.valueOf(posKitID));
      if (i >= 0) {
         posKitName = posKitNames.elementAt(i);
      }

      return posKitName;
   }

   //-------------------------------------------------------------------------
   private int getPOSKitID(String posKitName) {
      // Returns 0 when the name is not found; getWhereClause uses it for the Name filter.
      Integer posKitID = Integer.valueOf(0);

      int i = posKitNames.indexOf(posKitName);
      if (i >= 0) {
         posKitID = posKitIDs.elementAt(i);
      }

      return posKitID.intValue();
   }

   //-------------------------------------------------------------------------
   private void getPOSKits() throws Exception {
      // Loads every kit from tblPOSKit into the Name combo in Name order, with the blank
      // placeholder first so that an unselected Name adds no condition.
      posKitIDs.removeAllElements();
	   posKitNames.removeAllElements();
      
   	    posKitIDs.addElement(Integer.valueOf(0));
   	    posKitNames.addElement("");

      String query = " select ID," +
    		  		  "\t Name from" +
    		  		  "\t tblPOSKit order by Name";
      try {
         ResultSet resultSet = Params.db_statement.executeQuery(query);

         while (resultSet.next()) {
            int posKitID = resultSet.getInt(1);
            
            String posKitName = resultSet.getString(2);
            if (posKitName != null) {
            	posKitName = posKitName.trim();
            }

       	    posKitIDs.addElement(Integer.valueOf(posKitID));
    	    posKitNames.addElement(posKitName);
         }

         resultSet.close();
      } catch (SQLException ex) {
         throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      
      String currValue = (String)name.getSelectedItem();
      
      name.setDataList(posKitNames);
      
      if (currValue != null) {
         name.setSelectedItem(currValue);
      }
   
      // At 400 pixels this is twice the brand combo's width and fills row 1 to the right of it.
      name.setPreferredSize(new Dimension(400, 20));
     
   }

   

   //-------------------------------------------------------------------------
   private String getUserName(String userID) {
      // Null is treated as the empty ID, which matches the placeholder at position 0 and so yields
      // the blank name; an unknown ID also yields "".
      String userName = "";
      if (userID == null) {
         userID = "";
      }
      
      int i = userIDs.indexOf(userID);
      if (i >= 0) {
         userName = userNames.elementAt(i);
      }
      return userName;
   }

   //-------------------------------------------------------------------------
   private String getUserID(String userName) {
      // Inverse of getUserName. Unlike the integer lookups, both user lookups return "" rather
      // than null or 0 when nothing matches.
      String userID = "";
      if (userName == null) {
         userName = "";
      }

      int i = userNames.indexOf(userName);
      if (i >= 0) {
         userID = userIDs.elementAt(i);
      }
      return userID;
   }

   //-------------------------------------------------------------------------
   private void getUsers() throws Exception {
      // Loads tblUser in UserName order; the placeholder is "" for both the ID and the name
      // because user IDs are text.
      userIDs.removeAllElements();
   	   userNames.removeAllElements();
      
   	   userIDs.addElement("");
   	   userNames.addElement("");

      String query = 
          " select UserID," +
   	      "\t UserName from" +
   	      "\t tblUser order by UserName";
      try {
         ResultSet resultSet = Params.db_statement.executeQuery(query);

         while (resultSet.next()) {
            String userID = resultSet.getString(1);
            String userName = resultSet.getString(2);
            
            if (userID   != null) {
               userID   = userID.trim();
            }
            if (userName != null) {
               userName = userName.trim();
            }
            // A user with a blank or null name is listed under its ID, so the entry has visible
            // text and getUserID can still map it back; e.g. ID "U7" with name "" is listed as
            // "U7".
            if ((userName == null || userName.equals("")) && userID != null) {
               userName = userID;
            }

            userIDs.addElement(userID);
   	       userNames.addElement(userName);
         }

         resultSet.close();
      } catch (SQLException ex) {
         throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      
      String currValue = (String)salesRep.getSelectedItem();
      
      salesRep.setDataList(userNames);
      
      if (currValue != null) {
         salesRep.setSelectedItem(currValue);
      }

      salesRep.setPreferredSize(new Dimension(110, 20));
   }

	//-------------------------------------------------------------------------
	private String getProductDescription(int productID) {
	   // Reverse lookup over the product list as last loaded by getProducts. That list may be
	   // narrowed by the Inactive filter, so a product hidden by that filter yields null.
	   String productDescription = null;
	
	   int i = productIDs.indexOf(Integer.valueOf(productID));
	   if (i >= 0) {
	      productDescription = productDescriptions.elementAt(i);
	   }
	   return productDescription;
	}

   //-------------------------------------------------------------------------
   private int getProductID(String productDescription) {
      // Returns 0 when the description is not in the current list; two products with the same
      // description resolve to the ID of the first one in Description order.
      Integer productID = Integer.valueOf(0);

      int i = productDescriptions.indexOf(productDescription);
      if (i >= 0) {
         productID = productIDs.elementAt(i);
      }
      
      return productID.intValue();
   }

   //-------------------------------------------------------------------------
   private void getProducts() throws Exception {
   	// Reloads tblPOSProduct descriptions, narrowed by the Inactive combo; it runs from
   	// loadDropdowns and from both Inactive listeners.
   	productIDs.removeAllElements();
   	productDescriptions.removeAllElements();
      
   	productIDs.addElement(Integer.valueOf(0));
   	productDescriptions.addElement("");

      String query =
          " select ID," +
   	      "\t Description from" + 
   	      "\t tblPOSProduct";
      
      // The null start, " where" for the first condition and " and" for each later one is the
      // pattern every clause builder here follows.
      String whereClause = null;
      
      // Index 1 (Yes) lists only products with Inactive = 'T', index 2 (No) only those with 'F',
      // and index 0 adds nothing. Example: choosing "No" gives " select ID,\t Description from\t
      // tblPOSProduct where Inactive = 'F' order by Description".
      if (inactive.getSelectedIndex() > 0) {
         if (inactive.getSelectedIndex() == booleanValue_YES) {
            if (whereClause == null) {
               whereClause = " where Inactive = 'T'";
            } else {
               whereClause += " and Inactive = 'T'";
            }
         } else if (inactive.getSelectedIndex() == booleanValue_NO) {
            if (whereClause == null) {
               whereClause = " where Inactive = 'F'";
            } else {
               whereClause += " and Inactive = 'F'";
            }
         }
      }
      

      if (whereClause != null) {
         query += whereClause;
      }
      
      query += " order by Description";
      try {
         ResultSet resultSet = Params.db_statement.executeQuery(query);

         while (resultSet.next()) {
            int productID = resultSet.getInt(1);
            
            String productDescription = resultSet.getString(2);
            if (productDescription != null) {
               productDescription = productDescription.trim();
            }

            productIDs.addElement(Integer.valueOf(productID));
   	       productDescriptions.addElement(productDescription);
         }

         resultSet.close();
      } catch (SQLException ex) {
         throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      
      // The previous description text is reapplied once the new list is set, so narrowing by
      // Inactive does not reset a choice that is still present.
      String currValue = (String)productDescription.getSelectedItem();
      
      productDescription.setDataList(productDescriptions);
      
      if (currValue != null) {
         productDescription.setSelectedItem(currValue);
      }

      // The 700-pixel width leaves room for long product descriptions.
      productDescription.setPreferredSize(new Dimension(700, 20));
   
   }

   

   //-------------------------------------------------------------------------
   private String getSupplierName(int supplierID) {
      // Same scheme as getBrandName over the supplier list: null for an ID that is not loaded.
      String supplierName = null;

      int i = supplierIDs.indexOf(Integer.valueOf(supplierID));
      if (i >= 0) {
         supplierName = supplierNames.elementAt(i);
      }

      return supplierName;
   }

   //-------------------------------------------------------------------------
   private int getSupplierID(String supplierName) {
      // Returns 0 for a name that is not in the list; used for the Supplier condition in
      // getProductWhereClause.
      Integer supplierID = Integer.valueOf(0);

      int i = supplierNames.indexOf(supplierName);
      if (i >= 0) {
         supplierID = supplierIDs.elementAt(i);
      }

      return supplierID.intValue();
   }

   //-------------------------------------------------------------------------
   private void getSuppliers() throws Exception {
      // Loads only rows with SupplierType = 2, so the Supplier filter can only name suppliers of
      // that type.
      supplierIDs.removeAllElements();
     	supplierNames.removeAllElements();
      
   	 supplierIDs.addElement(Integer.valueOf(0));
   	 supplierNames.addElement("");

      String query = " select ID," +
    		  		  "\t Name from" +
    		  		  "\t tblSupplier" +
    		  		  " where  SupplierType = 2 order by Name";
      try {
         ResultSet resultSet = Params.db_statement.executeQuery(query);

         while (resultSet.next()) {
            int supplierID = resultSet.getInt(1);
            
            String supplierName = resultSet.getString(2);
            if (supplierName != null) {
               supplierName = supplierName.trim();
            }

            supplierIDs.addElement(Integer.valueOf(supplierID));
   	    	   supplierNames.addElement(supplierName);
         }

         resultSet.close();
      } catch (SQLException ex) {
         throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      
      String currValue = (String)supplier.getSelectedItem();
      
      supplier.setDataList(supplierNames);
      
      if (currValue != null) {
         supplier.setSelectedItem(currValue);
      }

      supplier.setPreferredSize(new Dimension(500, 20));
   }

   //-------------------------------------------------------------------------
   private String getBrandOwnerName(int brandOwnerID) {
      // setBrandOwner relies on this: ID 0 maps to the placeholder "", which blanks the Owner
      // combo, and an ID that is not loaded gives null.
      String brandOwnerName = null;

      int i = brandOwnerIDs.indexOf(Integer.valueOf(brandOwnerID));
      if (i >= 0) {
         brandOwnerName = brandOwnerNames.elementAt(i);
      }

      return brandOwnerName;
   }

   //-------------------------------------------------------------------------
   private int getBrandOwnerID(String brandOwnerName) {
      // Returns 0 for a name that is not in the list; used by the Owner condition in
      // getProductWhereClause.
      Integer brandOwnerID = Integer.valueOf(0);

      int i = brandOwnerNames.indexOf(brandOwnerName);
      if (i >= 0) {
         brandOwnerID = brandOwnerIDs.elementAt(i);
      }

      return brandOwnerID.intValue();
   }

   //-------------------------------------------------------------------------
   private void getBrandOwners() throws Exception {
      // Must have run before any Brand change, because setBrandOwner turns the owner ID into a
      // name through these vectors.
      brandOwnerIDs.removeAllElements();
	   brandOwnerNames.removeAllElements();
      
	     brandOwnerIDs.addElement(Integer.valueOf(0));
	     brandOwnerNames.addElement("");

      String query = " select ID," +
    		  		  "\t Name from" +
    		  		  "\t tblBrandOwner order by Name";
      try {
         ResultSet resultSet = Params.db_statement.executeQuery(query);

         while (resultSet.next()) {
            int brandOwnerID = resultSet.getInt(1);
            
            String brandOwnerName = resultSet.getString(2);
            if (brandOwnerName != null) {
               brandOwnerName = brandOwnerName.trim();
            }

            brandOwnerIDs.addElement(Integer.valueOf(brandOwnerID));
   	    	   brandOwnerNames.addElement(brandOwnerName);
         }

         resultSet.close();
      } catch (SQLException ex) {
         throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }
      
      String currValue = (String)brandOwner.getSelectedItem();
      
      brandOwner.setDataList(brandOwnerNames);
      
      if (currValue != null) {
         brandOwner.setSelectedItem(currValue);
      }

      brandOwner.setPreferredSize(new Dimension(200, 20));
   }

   //-------------------------------------------------------------------------
   private String getProductCategoryName(int productCategoryID) {
      String productCategoryName = null;

      int i = productCategoryIDs.indexOf(Integer.valueOf(productCategoryID));
      if (i >= 0) {
         productCategoryName = productCategoryNames.elementAt(i);
      }

      return productCategoryName;
   }

   //-------------------------------------------------------------------------
   private int getProductCategoryID(String productCategoryName) {
      Integer productCategoryID = Integer.valueOf(0);

      int i = productCategoryNames.indexOf(productCategoryName);
      if (i >= 0) {
         productCategoryID = productCategoryIDs.elementAt(i);
      }

      return productCategoryID.intValue();
   }

   //-------------------------------------------------------------------------
   private void getProductCategories() throws Exception {
      // Rebuilds the category list from tblPOSProductCategory; it is called from loadDropdowns and
      // from both product Brand listeners.
      productCategoryIDs.removeAllElements();
	   productCategoryNames.removeAllElements();
      
	     productCategoryIDs.addElement(Integer.valueOf(0));
	     productCategoryNames.addElement("");

         String query = " select ID," +
                        "\t Name from" +
                        "\t tblPOSProductCategory";
         
         // This reads the product Brand combo, whose listeners call this method.
         if (productBrand.getSelectedIndex() > 0) {
            // Example: with a product brand whose ID is 12 selected, the query becomes " select
            // ID,\t Name from\t tblPOSProductCategory where  ID in (select DISTINCT
            // ProductCategoryID from tblPOSProduct where BrandID = 12) order by Name"; with the
            // blank brand every category is listed.
            query += " where  ID in (select DISTINCT ProductCategoryID from tblPOSProduct where BrandID = " + getBrandID((String)productBrand.getSelectedItem()) + ")";
         }
         
         query += " order by Name";
         
         try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
   
            while (resultSet.next()) {
               int productCategoryID = resultSet.getInt(1);
               
               String productCategoryName = resultSet.getString(2);
               if (productCategoryName != null) {
                  productCategoryName = productCategoryName.trim();
               }
   
               productCategoryIDs.addElement(Integer.valueOf(productCategoryID));
      	       productCategoryNames.addElement(productCategoryName);
            }
   
            resultSet.close();
         } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }
         
         // The selected category is reapplied after the narrowed list is set.
         String currValue = (String)productCategory.getSelectedItem();
         
         productCategory.setDataList(productCategoryNames);
         
         if (currValue != null) {
            productCategory.setSelectedItem(currValue);
         }
   
         productCategory.setPreferredSize(new Dimension(200, 20));
   }

   //-------------------------------------------------------------------------
   private String getProductColourName(int productColourID) {
      String productColourName = null;

      int i = productColourIDs.indexOf(Integer.valueOf(productColourID));
      if (i >= 0) {
         productColourName = productColourNames.elementAt(i);
      }

      return productColourName;
   }

   //-------------------------------------------------------------------------
   private int getProductColourID(String productColourName) {
      Integer productColourID = Integer.valueOf(0);

      int i = productColourNames.indexOf(productColourName);
      if (i >= 0) {
         productColourID = productColourIDs.elementAt(i);
      }

      return productColourID.intValue();
   }

   //-------------------------------------------------------------------------
   private void getProductColours() throws Exception {
      // Loads tblPOSProductColour in Name order into the Colour combo, following the same clear,
      // placeholder, query and reselect steps as the other loaders.
      productColourIDs.removeAllElements();
	   productColourNames.removeAllElements();
      
	     productColourIDs.addElement(Integer.valueOf(0));
	     productColourNames.addElement("");

         String query = " select ID," +
                        "\t Name from" +
                        "\t tblPOSProductColour order by Name";
         try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
   
            while (resultSet.next()) {
               int productColourID = resultSet.getInt(1);
               
               String productColourName = resultSet.getString(2);
               if (productColourName != null) {
                  productColourName =productColourName.trim();
               }
   
               productColourIDs.addElement(Integer.valueOf(productColourID));
      	       productColourNames.addElement(productColourName);
            }
   
            resultSet.close();
         } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }
         
         String currValue = (String)productColour.getSelectedItem();
         
         productColour.setDataList(productColourNames);
         
         if (currValue != null) {
            productColour.setSelectedItem(currValue);
         }
   
         productColour.setPreferredSize(new Dimension(120, 20));
   }

   //-------------------------------------------------------------------------
   private String getProductSizeName(int productSizeID) {
      String productSizeName = null;

      int i = productSizeIDs.indexOf(Integer.valueOf(productSizeID));
      if (i >= 0) {
         productSizeName = productSizeNames.elementAt(i);
      }

      return productSizeName;
   }

   //-------------------------------------------------------------------------
   private int getProductSizeID(String productSizeName) {
      Integer productSizeID = Integer.valueOf(0);

      int i = productSizeNames.indexOf(productSizeName);
      if (i >= 0) {
         productSizeID = productSizeIDs.elementAt(i);
      }

      return productSizeID.intValue();
   }

   //-------------------------------------------------------------------------
   private void getProductSizes() throws Exception {
      // Loads tblPOSProductSize in Name order into the Size combo, following the same steps as
      // getProductColours.
      productSizeIDs.removeAllElements();
	   productSizeNames.removeAllElements();
      
	     productSizeIDs.addElement(Integer.valueOf(0));
	     productSizeNames.addElement("");

         String query = " select ID," +
                        "\t Name from" +
                        "\t tblPOSProductSize order by Name";
         try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
   
            while (resultSet.next()) {
               int productSizeID = resultSet.getInt(1);
               
               String productSizeName = resultSet.getString(2);
               if (productSizeName != null) {
                  productSizeName =productSizeName.trim();
               }
   
               productSizeIDs.addElement(Integer.valueOf(productSizeID));
      	       productSizeNames.addElement(productSizeName);
            }
   
            resultSet.close();
         } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
         }
         
         String currValue = (String)productSize.getSelectedItem();
         
         productSize.setDataList(productSizeNames);
         
         if (currValue != null) {
            productSize.setSelectedItem(currValue);
         }
   
         productSize.setPreferredSize(new Dimension(120, 20));
   }

   //-------------------------------------------------------------------------
   private void setBrandOwner() throws Exception {
      // Looks up the BrandOwnerID of the brand selected in the product Brand combo and selects
      // that owner's name. When no row comes back, as for the blank brand with ID 0 unless
      // tblBrand holds such a row, brandOwnerID stays 0 and the Owner combo is set to the
      // placeholder "".
      int brandOwnerID = 0;
      
      int brandID = getBrandID((String)productBrand.getSelectedItem());
      String query = " select BrandOwnerID from" +
                     "   tblBrand" +
                     " where  ID = " + brandID;
      try {
         ResultSet resultSet = Params.db_statement.executeQuery(query);
         // Only the first row is read; the query selects by ID.
         if (resultSet.next()) {
            brandOwnerID = resultSet.getInt(1);
         }
         resultSet.close();
      } catch (SQLException ex) {
         throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
      }

      brandOwner.setSelectedItem(getBrandOwnerName(brandOwnerID));
   }

   //-------------------------------------------------------------------------
   public void loadDropdowns() {
      // Loads each list in turn. Brands come before product categories because
      // getProductCategories resolves the selected product brand through brandIDs. The first
      // failure stops the sequence, so the lists after it are not reloaded, and a single dialog
      // reports the error instead of throwing.
      try {
         getBrands();
         getPOSKits();
         getUsers();
         getProducts();
         getSuppliers();
         getBrandOwners();
         getProductCategories();
         getProductColours();
         getProductSizes();
      } catch (Exception ex) {
         JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
   }

   //-------------------------------------------------------------------------
   public void init() {
      // Loads all lists before clear, because clear selects index 0 in each list combo and that
      // placeholder exists only after loading; focus then goes to the Brand combo.
      loadDropdowns();
      clear();
      brand.requestFocus();
   }

   //-------------------------------------------------------------------------
   public void clear() {
      // Resets every filter to its blank entry except Active, which goes to Yes. productBrand is
      // reset before brandOwner and productCategory, so any reload its listeners run happens first
      // and the next two lines still leave those combos blank.
      brand.setSelectedIndex(0);
      name.setSelectedIndex(0);
      salesRep.setSelectedIndex(0);
      kitCode.setText("");
      active.setSelectedIndex(booleanValue_YES);
      productCode.setText("");
      productDescription.setSelectedIndex(0);
      supplier.setSelectedIndex(0);
      inactive.setSelectedIndex(0);
      productBrand.setSelectedIndex(0);
      brandOwner.setSelectedIndex(0);
      productCategory.setSelectedIndex(0);
      productColour.setSelectedIndex(0);
      productSize.setSelectedIndex(0);
      gender.setSelectedIndex(0);
      brand.requestFocus();
   }

   //-------------------------------------------------------------------------
   public void addKeyListener(KeyListener l) {
      // Overrides the panel's own method and attaches the listener to each of the fifteen input
      // fields instead, so key presses in any filter reach the caller; the panel itself gets no
      // listener because super is not called.
      brand.addKeyListener(l);
      name.addKeyListener(l);
      salesRep.addKeyListener(l);
      kitCode.addKeyListener(l);
      active.addKeyListener(l);
      productCode.addKeyListener(l);
      productDescription.addKeyListener(l);
      supplier.addKeyListener(l);
      inactive.addKeyListener(l);
      productBrand.addKeyListener(l);
      brandOwner.addKeyListener(l);
      productCategory.addKeyListener(l);
      productColour.addKeyListener(l);
      productSize.addKeyListener(l);
      gender.addKeyListener(l);
   }

   //-------------------------------------------------------------------------
   public void requestFocus() {
      // Redirects focus requests on the panel to the Brand combo, the first filter.
      brand.requestFocus();
   }

   //-------------------------------------------------------------------------
   public String getWhereClause() throws Exception {
      // Builds the WHERE text for a query over tblPOSKit, or returns null when no filter is set so
      // that the caller can leave the clause out. Each set filter adds one condition joined by
      // "and"; e.g. brand ID 7 with Active Yes gives " where tblPOSKit.BrandID = 7 and
      // tblPOSKit.Active = 'T'".
      String whereClause = null;
      
      // Position 0 is the blank placeholder, so any other position means the user chose a brand.
      if (brand.getSelectedIndex() != 0) {
         if (whereClause == null) {
        	 whereClause = " where tblPOSKit.BrandID = " + getBrandID((String)brand.getSelectedItem());
         } else {
        	 whereClause += " and tblPOSKit.BrandID = " + getBrandID((String)brand.getSelectedItem());
         }
      }
      if (name.getSelectedIndex() != 0) {
         if (whereClause == null) {
       	 whereClause = " where tblPOSKit.ID = " + getPOSKitID((String)name.getSelectedItem());
         } else {
       	 whereClause += " and tblPOSKit.ID = " + getPOSKitID((String)name.getSelectedItem());
         }
      }
      if (salesRep.getSelectedIndex() != 0) {
         if (whereClause == null) {
       	 // SalesRep is text, so the ID from getUserID is wrapped in quotes, unlike the numeric
       	 // IDs.
       	 whereClause = " where tblPOSKit.SalesRep = '" + getUserID((String)salesRep.getSelectedItem()) + "'";
         } else {
        	 whereClause += " and tblPOSKit.SalesRep = '" + getUserID((String)salesRep.getSelectedItem()) + "'";
         }
      }
      if (!kitCode.getText().equals("")) {
          if (whereClause == null) {
        	  // The kit code goes through StringManager.SQLStringFormat before being quoted, and
        	  // the test is equality, so a partial code matches no kit.
        	  whereClause = " where tblPOSKit.KitCode = '" + StringManager.SQLStringFormat(kitCode.getText()) + "'";
          } else {
        	  whereClause += " and tblPOSKit.KitCode = '" + StringManager.SQLStringFormat(kitCode.getText()) + "'";
          }
      }
      // Blank adds nothing; Yes and No map to 'T' and 'F' exactly as the Inactive filter does for
      // products.
      if (active.getSelectedIndex() > 0) {
         if (active.getSelectedIndex() == booleanValue_YES) {
            if (whereClause == null) {
               whereClause = " where tblPOSKit.Active = 'T'";
            } else {
               whereClause += " and tblPOSKit.Active = 'T'";
            }
         } else if (active.getSelectedIndex() == booleanValue_NO) {
            if (whereClause == null) {
               whereClause = " where tblPOSKit.Active = 'F'";
            } else {
               whereClause += " and tblPOSKit.Active = 'F'";
            }
         }
      }
      
      // Product conditions become a subquery, and a kit is kept when any of its items joins a
      // product that passes all of those conditions.
      String posProductWhereClause = getProductWhereClause();
      if (posProductWhereClause != null) {
         if (whereClause == null) {
        	 // The left join keeps items with no matching product, but their product columns are
        	 // null, so they never pass the product conditions. Example: colour ID 4 alone gives "
        	 // where tblPOSKit.ID in (select tblPOSKitItem.POSKitID from tblPOSKitItem left join
        	 // tblPOSProduct on tblPOSProduct.ID = tblPOSKitItem.ProductID  where
        	 // tblPOSProduct.ProductColourID = 4)".
        	 whereClause = " where tblPOSKit.ID in (select tblPOSKitItem.POSKitID from tblPOSKitItem left join tblPOSProduct on tblPOSProduct.ID = tblPOSKitItem.ProductID " + posProductWhereClause + ")";
         } else {
        	 whereClause += " and    tblPOSKit.ID in (select tblPOSKitItem.POSKitID from tblPOSKitItem left join tblPOSProduct on tblPOSProduct.ID = tblPOSKitItem.ProductID " + posProductWhereClause + ")";
         }
      }
      
      // Null means no kit or product filter was chosen.
      return whereClause;
   }

   //-------------------------------------------------------------------------
   public String getProductWhereClause() throws Exception {
	  // Builds conditions on tblPOSProduct columns with the same null-then-and pattern and returns
	  // null when no product filter is set, which getWhereClause takes as meaning no subquery.
	  String whereClause = null;
	  
      if (!productCode.getText().equals("")) {
         if (whereClause == null) {
             whereClause = " where tblPOSProduct.ProductCode = '" + StringManager.SQLStringFormat(productCode.getText()) + "'";
         } else {
             whereClause += " and tblPOSProduct.ProductCode = '" + StringManager.SQLStringFormat(productCode.getText()) + "'";
         }
      }

      // The description is turned into a single product ID through getProductID rather than
      // compared as text.
      if (productDescription.getSelectedIndex() != 0) {
         if (whereClause == null) {
       	 whereClause = " where tblPOSProduct.ID = " + getProductID((String)productDescription.getSelectedItem());
         } else {
       	 whereClause += " and tblPOSProduct.ID = " + getProductID((String)productDescription.getSelectedItem());
         }
      }
      
      // Only products from the chosen supplier pass, compared by SupplierID.
      if (supplier.getSelectedIndex() != 0) {
          if (whereClause == null) {
        	 whereClause = " where tblPOSProduct.SupplierID = " + getSupplierID((String)supplier.getSelectedItem());
          } else {
        	 whereClause += " and tblPOSProduct.SupplierID = " + getSupplierID((String)supplier.getSelectedItem());
          }
      }

      // Uses the same Yes/No meaning as getProducts, so the offered descriptions and this
      // condition agree.
      if (inactive.getSelectedIndex() > 0) {
         if (inactive.getSelectedIndex() == booleanValue_YES) {
            if (whereClause == null) {
               whereClause = " where tblPOSProduct.Inactive = 'T'";
            } else {
               whereClause += " and tblPOSProduct.Inactive = 'T'";
            }
         } else if (inactive.getSelectedIndex() == booleanValue_NO) {
            if (whereClause == null) {
               whereClause = " where tblPOSProduct.Inactive = 'F'";
            } else {
               whereClause += " and tblPOSProduct.Inactive = 'F'";
            }
         }
      }

      // Compares the product's own brand, independent of the kit Brand filter, which compares
      // tblPOSKit.BrandID.
      if (productBrand.getSelectedIndex() != 0) {
         if (whereClause == null) {
        	 whereClause = " where tblPOSProduct.BrandID = " + getBrandID((String)productBrand.getSelectedItem());
         } else {
        	 whereClause += " and tblPOSProduct.BrandID = " + getBrandID((String)productBrand.getSelectedItem());
         }
      }
      // The owner is matched through tblBrand: only products whose brand belongs to the chosen
      // owner pass; e.g. owner ID 3 gives "tblPOSProduct.BrandID in (select ID from tblBrand where
      // BrandOwnerID = 3)".
      if (brandOwner.getSelectedIndex() != 0) {
         if (whereClause == null) {
       	 whereClause = " where tblPOSProduct.BrandID in (select ID from tblBrand where BrandOwnerID = " + getBrandOwnerID((String)brandOwner.getSelectedItem()) + ")";
         } else {
       	 whereClause += " and tblPOSProduct.BrandID in (select ID from tblBrand where BrandOwnerID = " + getBrandOwnerID((String)brandOwner.getSelectedItem()) + ")";
         }
      }
      // Category, colour and size each resolve their name to an ID through the matching lookup
      // method and compare it to the product column.
      if (productCategory.getSelectedIndex() != 0) {
         if (whereClause == null) {
       	 whereClause = " where tblPOSProduct.ProductCategoryID = " + getProductCategoryID((String)productCategory.getSelectedItem());
         } else {
       	 whereClause += " and tblPOSProduct.ProductCategoryID = " + getProductCategoryID((String)productCategory.getSelectedItem());
         }
      }
      if (productColour.getSelectedIndex() != 0) {
         if (whereClause == null) {
       	 whereClause = " where tblPOSProduct.ProductColourID = " + getProductColourID((String)productColour.getSelectedItem());
         } else {
       	 whereClause += " and tblPOSProduct.ProductColourID = " + getProductColourID((String)productColour.getSelectedItem());
         }
      }
      if (productSize.getSelectedIndex() != 0) {
         if (whereClause == null) {
       	 whereClause = " where tblPOSProduct.ProductSizeID = " + getProductSizeID((String)productSize.getSelectedItem());
         } else {
       	 whereClause += " and tblPOSProduct.ProductSizeID = " + getProductSizeID((String)productSize.getSelectedItem());
         }
      }
      // Gender uses the combo position itself as GenderID, not a looked-up ID, so the order of
      // POSProduct.genders must line up with the stored IDs; e.g. position 2 gives "GenderID = 2".
      if (gender.getSelectedIndex() > 0) {
          if (whereClause == null) {
        	 whereClause = " where tblPOSProduct.GenderID = " + gender.getSelectedIndex();
          } else {
        	 whereClause += " and tblPOSProduct.GenderID = " + gender.getSelectedIndex();
          }

       }

      // Null when no product field is set; otherwise the text starts with " where", ready to
      // follow the join in getWhereClause.
      return whereClause;
   }

}
