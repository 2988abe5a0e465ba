/*
 * Builds a Swing panel of product search filters and turns the chosen values into an SQL where
 * clause over tblProduct. The dropdown contents come from database queries run through
 * Params.db_statement and Params.db_statement2. Each list backed by IDs keeps a pair of parallel
 * vectors whose entry 0 is ID 0 with a blank name, and lookups by name map a selection back to its
 * key. init checks the user's access rights, then calls loadDropdowns and then clear, so the lists
 * are filled before clear selects entry 0 in each. Changing the inactive or primary SKU choice
 * reloads the product list, changing the brand resets the owner and narrows the category and
 * variety lists, and getWhereClause reads every field at the moment it is called.
 */
package com.welrira.hsl;

import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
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

/*==============================
 * Product search panel
 *==============================*/     
    class ProductSearch
    extends JPanel
    {
        /**
         * Choices for the tri-state Yes/No filters. Index 0 is the blank entry, meaning no filter;
         * getProducts and getWhereClause test for the literal indexes 1 and 2, which must stay in
         * step with the order here.
         */
        public final static String booleanValues[]          = { "", "Yes", "No" };
        /**
         * Index constants matching the positions of "Yes" and "No" in booleanValues; the filter
         * code compares against the literals 1 and 2, not these names.
         */
        public final static int    booleanValue_YES         = 1;
        public final static int    booleanValue_NO          = 2;
        public final static String booleanValue_YES_VAL     = "Yes";
        public final static String booleanValue_NO_VAL      = "No";

        /**
         * Labels for three text-matching modes, with index constants that follow the array order
         * 0, 1, 2.
         */
        public final static String matchingValues[]         = {"Starts with","Contains","Ends with"};
        public final static int matchingValue_STARTS_WITH   = 0;
        public final static int matchingValue_CONTAINS      = 1;
        public final static int matchingValue_ENDS_WITH     = 2;
        
        private Object     parent;
        private JFrame     parentFrame;

        /**
         * Product code and stem code are matched exactly in getWhereClause, whereas the commodity
         * code, barcode and Sage code fields further down are matched as substrings.
         */
        private TextField              productCode    = new TextField(6);
        private TextField              stemCode       = new TextField(6);
        /**
         * Filled by getProducts with product descriptions; getWhereClause turns the selected
         * description back into a product ID through productIDs.
         */
        private AutoCompleteComboBox   description    = new AutoCompleteComboBox(new Vector<String>());
        private AutoCompleteComboBox   supplier       = new AutoCompleteComboBox(new Vector<String>());
        /**
         * Both use booleanValues. A new selection in either one triggers getProducts, so the
         * description list only offers products that pass these two filters.
         */
        private JComboBox              inactive       = new JComboBox(booleanValues);
        private JComboBox              primarySKU     = new JComboBox(booleanValues);

        /**
         * Selecting a brand resets brandOwner and reloads productCategory and variety so they only
         * list values used by that brand's products.
         */
        private AutoCompleteComboBox   brand                  = new AutoCompleteComboBox(new Vector<String>());
        private AutoCompleteComboBox   brandOwner             = new AutoCompleteComboBox(new Vector<String>());
        private AutoCompleteComboBox   productCategory        = new AutoCompleteComboBox(new Vector<String>());
        private AutoCompleteComboBox   variety                = new AutoCompleteComboBox(new Vector<String>());
        private AutoCompleteComboBox   variant                = new AutoCompleteComboBox(new Vector<String>());
        private AutoCompleteComboBox   productLevel           = new AutoCompleteComboBox(new Vector<String>());
        private AutoCompleteComboBox   palletType             = new AutoCompleteComboBox(new Vector<String>());
        /**
         * Its list is Duty.dutyTypes, and getWhereClause uses the selected position itself as
         * DutyTypeID, so the order of that array defines the IDs.
         */
        private AutoCompleteComboBox   dutyType               = new AutoCompleteComboBox(new Vector<String>());
        /**
         * These five text fields filter with a like '%text%' condition, so any stored value
         * containing the typed text matches.
         */
        private TextField              commodityCode          = new TextField(15);
        private TextField              bottleBarcode          = new TextField(15);
        private TextField              caseBarcode            = new TextField(15);
        private TextField              sageProductCodeBottle  = new TextField(15);
        private TextField              sageProductCodeCase    = new TextField(15);
        /**
         * Tri-state filters with the same index meaning as inactive and primarySKU: 0 none, 1 'T',
         * 2 'F'.
         */
        private JComboBox              legalDueDiligence      = new JComboBox(booleanValues);
        private JComboBox              detailsComplete        = new JComboBox(booleanValues);

        /**
         * Parallel vectors: for each list, element i of the ID vector belongs with element i of
         * the name vector. Every loader clears both and then appends to both together, starting
         * with ID 0 paired with "", so the indexes stay aligned and the blank entry is always at
         * position 0.
         */
        private Vector<Integer>        productIDs            = new Vector<Integer>();
        private Vector<String>         productDescriptions   = new Vector<String>();
        private Vector<Integer>        supplierIDs           = new Vector<Integer>();
        private Vector<String>         supplierNames         = new Vector<String>();
        private Vector<Integer>        brandIDs              = new Vector<Integer>();
        private Vector<String>         brandNames            = new Vector<String>();
        private Vector<Integer>        brandOwnerIDs         = new Vector<Integer>();
        private Vector<String>         brandOwnerNames       = new Vector<String>();
        private Vector<Integer>        productCategoryIDs    = new Vector<Integer>();
        private Vector<String>         productCategoryNames  = new Vector<String>();
        /**
         * Varieties and variants hold text only, because getWhereClause filters on the text itself
         * rather than on an ID.
         */
        private Vector<String>         varieties             = new Vector<String>();
        private Vector<String>         variants              = new Vector<String>(); 
        private Vector<Integer>        productLevelIDs       = new Vector<Integer>();
        private Vector<String>         productLevelNames     = new Vector<String>();
        private Vector<Integer>        palletTypeIDs         = new Vector<Integer>();
        private Vector<String>         palletTypeNames       = new Vector<String>();
        
        /**
         * Index of the brand last handled by the brand listeners. It starts at 0, the blank entry,
         * and lets the two listeners skip a selection that has already been processed.
         */
        private int                    currentBrandIndex     = 0;

        /**
         * Only stores the owners and builds the components; every dropdown stays empty until
         * loadDropdowns or init is called.
         */
        ProductSearch(Object parent, JFrame parentFrame)
        {
            //----------------------------
            // Initialise
            //----------------------------
            this.parent        = parent;
            this.parentFrame   = parentFrame;
	    
            //----------------------------
            // Set up panel
            //----------------------------
            setupPanel();
        }

    //=================================================================
    // setupPanel()
    //
    /// <summary>
    /// Set up panel
    /// </summary>
    //=================================================================
    private void
        setupPanel()
        {
            //----------------------------
            // Set up panel
            //----------------------------
            description.setEditable(true);
            // Lays out the header filters (code, stem code, description, supplier, inactive,
            // primary SKU) above a tabbed pane holding the details panel, and wires the two
            // filters that reload the product list. It calls setupDetailsPanel, which attaches the
            // brand listeners.
            description.setBackground(java.awt.Color.white);
            description.setStrict(true);

            // Supplier is set up the same way as description; its contents come from getSuppliers.
            supplier.setEditable(true);
            supplier.setBackground(java.awt.Color.white);
            supplier.setStrict(true);

            //-----------------------------
            // Add action listener
            //-----------------------------
            inactive.addActionListener(new ActionListener()
            {
                // A JComboBox fires an ActionEvent when its selection changes. getProducts
                // rebuilds the vectors from scratch, so running it again for the same change only
                // repeats the query. Any failure is shown to the user rather than thrown out of
                // the event handler.
                public void actionPerformed(ActionEvent ae)
                {
                    try { getProducts(); }
                    catch (Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
                }
            });
	    // A selection change also fires ItemEvents for the old item being deselected and the new
	    // one being selected. Only SELECTED is acted on, so the deselection does not start a
	    // second reload.
	    inactive.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent ie)
                {
                    if (ie.getStateChange() == ItemEvent.SELECTED)
                    {
                        try { getProducts(); }
                        catch (Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
                    }
                }
            });
	    // Same reload as for inactive: the product list depends on both filters.
	    primarySKU.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    try { getProducts(); }
                    catch (Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
                }
            });
	    // As for inactive, only the SELECTED half of the item event pair reloads the products.
	    primarySKU.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent ie)
                {
                    if (ie.getStateChange() == ItemEvent.SELECTED)
                    {
                        try { getProducts(); }
                        catch (Exception ex) { JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); }
                    }
                }
            });
	    
            //------------------------------------
            // Set up panel - first row
            //------------------------------------
            JPanel  row0Panel = new JPanel();
            // Label row for the first line of fields. The blank labels are spacers that push "Stem
            // code:" and "Description:" roughly above their fields, because FlowLayout places
            // items at their natural widths with no column alignment.
            row0Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
            row0Panel.add(new JLabel("Code:"));
            row0Panel.add(new JLabel("              "));
            row0Panel.add(new JLabel("Stem code:"));
            row0Panel.add(new JLabel("     "));
            row0Panel.add(new JLabel("Description:"));
            row0Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

            //------------------------------------
            // Set up panel - second row
            //------------------------------------
            JPanel  row1Panel = new JPanel();
            // The fields sit in a FlowLayout with a 5-pixel horizontal gap, while the label row
            // uses a 0 gap with spacer labels instead; changing either one shifts the labels off
            // their fields.
            row1Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
            row1Panel.add(productCode);
            row1Panel.add(stemCode);
            row1Panel.add(description);

            //------------------------------------
            // Set up panel - third row
            //------------------------------------
            JPanel  row2Panel = new JPanel();
            row2Panel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
            row2Panel.add(new JLabel("Supplier:"));
            row2Panel.setBorder(new EmptyBorder(0, 5, 0, 5));

            //------------------------------------
            // Set up panel - fourth row
            //------------------------------------
            JPanel  row3Panel = new JPanel();
            // Inactive and Primary SKU labels and combos share this row with the supplier box.
            row3Panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
            row3Panel.add(supplier);
            row3Panel.add(new JLabel("     Inactive: "));
            row3Panel.add(inactive);
            row3Panel.add(new JLabel("  Primary SKU: "));
            row3Panel.add(primarySKU);

            //------------------------------------
            // Set up title panel
            //------------------------------------
            Box titleBox1 = Box.createVerticalBox();
            // Stacks the four rows vertically with 2-pixel struts between them.
            titleBox1.add(row0Panel);
            titleBox1.add(Box.createVerticalStrut(2));
            titleBox1.add(row1Panel);
            titleBox1.add(Box.createVerticalStrut(2));
            titleBox1.add(row2Panel);
            titleBox1.add(Box.createVerticalStrut(2));
            titleBox1.add(row3Panel);

            JPanel titlePanel = new JPanel();
            // Wrapping the box in a left-aligned FlowLayout panel keeps it at its preferred size
            // instead of letting it stretch to the full width.
            titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
            titlePanel.add(titleBox1);

            JPanel  detailsPanel = new JPanel();
            detailsPanel.setLayout(new BorderLayout());
            detailsPanel.add(titlePanel, BorderLayout.NORTH);
        
            //------------------------------------
            // Set up panel
            //------------------------------------
            JTabbedPane productPane = new JTabbedPane();
            // The details panel is currently the only tab.
            productPane.add("Details", setupDetailsPanel());

            JPanel topPanel = new JPanel();
            topPanel.setLayout(new BorderLayout());            
            topPanel.add(detailsPanel, BorderLayout.NORTH);

            // The 10-pixel vertical gap separates the header filters in NORTH from the tabbed pane
            // in CENTER, which takes the remaining space.
            setLayout(new BorderLayout(0,10));
            add(topPanel, BorderLayout.NORTH);
            add(productPane, BorderLayout.CENTER);

            setBorder(new EmptyBorder(5, 5, 5, 5));
        }

    //=================================================================
    // setupDetailsPanel()
    //
    /// <summary>
    /// Set up details panel
    /// </summary>
    //=================================================================
    private JPanel
        setupDetailsPanel()
        {
            //----------------------------
            // Set up panel
            //----------------------------
            brand.setEditable(true);
            // Configures the detail combo boxes, attaches the brand listeners, and builds a
            // two-column grid of labels and fields. The panel it returns is placed in the
            // "Details" tab by setupPanel.
            brand.setBackground(java.awt.Color.white);
            brand.setFont(brand.getFont().deriveFont(Font.PLAIN));
            brand.setStrict(true);
            brand.addActionListener(new ActionListener()
            {
                // Runs when a brand is picked. It updates the owner and reloads the category and
                // variety lists for the new brand, keeping the user's current category and variety
                // where possible.
                public void actionPerformed(ActionEvent ae)
                {
                    //-----------------------------
                    // If brand has changed
                    //-----------------------------
                    if (brand.getSelectedIndex() != currentBrandIndex)
                    {
                        // Recorded before the reloads, so the item listener, which runs the same
                        // block, sees no change for this selection and does nothing.
                        currentBrandIndex = brand.getSelectedIndex();

                        // Taken before the reloads because getProductCategories and getVarieties
                        // replace the lists these boxes show.
                        String currProductCategory = (String)productCategory.getSelectedItem();
                        String currVariety = (String)variety.getSelectedItem();
                        
                        //--------------------------------
                        // Get brand owner and dropdowns
                        //--------------------------------
                        try
                        {
                            // setBrandOwner and both loaders read the current brand through
                            // getBrandID, so brandIDs and brandNames must already be filled by
                            // getBrands. The order is the order of the calls, and the first
                            // failure skips the calls after it.
                            setBrandOwner();
                            getProductCategories();
                            getVarieties();
                        }
                        catch (Exception ex)
                        {
                            // After an error the saved selections are still put back below, so the
                            // boxes keep the values the user had.
                            JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                        }

                        // Only a non-blank earlier choice is restored. For example, if "Red" was
                        // selected and the new brand's list no longer contains it, the box is
                        // still asked to select "Red".
                        if (currProductCategory != null && !currProductCategory.equals(""))
                            productCategory.setSelectedItem(currProductCategory);

                        if (currVariety != null && !currVariety.equals(""))
                            variety.setSelectedItem(currVariety);
                    }
                }
            });
    	    // Same block as the action listener. Whichever of the two runs first updates
    	    // currentBrandIndex, so the other one finds no change and skips the reload.
    	    brand.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent ie)
                {
                    // Deselection events are ignored, so only the newly selected brand is
                    // processed.
                    if (ie.getStateChange() == ItemEvent.SELECTED)
                    {
                        //-----------------------------
                        // If brand has changed
                        //-----------------------------
                        if (brand.getSelectedIndex() != currentBrandIndex)
                        {
                            currentBrandIndex = brand.getSelectedIndex();

                            String currProductCategory = (String)productCategory.getSelectedItem();
                            String currVariety = (String)variety.getSelectedItem();

                            //--------------------------------
                            // Get brand owner and dropdowns
                            //--------------------------------
                            try
                            {
                                setBrandOwner();
                                getProductCategories();
                                getVarieties();
                            }
                            catch (Exception ex)
                            {
                        	JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                            }

                            if (currProductCategory != null && !currProductCategory.equals(""))
                                productCategory.setSelectedItem(currProductCategory);

                            if (currVariety != null && !currVariety.equals(""))
                                variety.setSelectedItem(currVariety);
                        }
                    }
                }
            });            

            // The owner is set automatically by setBrandOwner when a brand is chosen, and can also
            // be picked directly; getWhereClause filters on it independently of the brand.
            brandOwner.setEditable(true);
            brandOwner.setBackground(java.awt.Color.white);
            brandOwner.setFont(brandOwner.getFont().deriveFont(Font.PLAIN));
            brandOwner.setStrict(true);

            productCategory.setEditable(true);
            productCategory.setBackground(java.awt.Color.white);
            productCategory.setFont(productCategory.getFont().deriveFont(Font.PLAIN));
            productCategory.setStrict(true);

            // Variety and variant are the only combo boxes here passed false. getWhereClause takes
            // their text directly instead of looking up an ID.
            variety.setEditable(true);
            variety.setBackground(java.awt.Color.white);
            variety.setFont(variety.getFont().deriveFont(Font.PLAIN));
            variety.setStrict(false);

            variant.setEditable(true);
            variant.setBackground(java.awt.Color.white);
            variant.setFont(variant.getFont().deriveFont(Font.PLAIN));
            variant.setStrict(false);

            productLevel.setEditable(true);
            productLevel.setBackground(java.awt.Color.white);
            productLevel.setFont(productLevel.getFont().deriveFont(Font.PLAIN));
            productLevel.setStrict(true);

            palletType.setEditable(true);
            palletType.setBackground(java.awt.Color.white);
            palletType.setFont(palletType.getFont().deriveFont(Font.PLAIN));
            palletType.setStrict(true);

            dutyType.setEditable(true);
            dutyType.setBackground(java.awt.Color.white);
            dutyType.setFont(dutyType.getFont().deriveFont(Font.PLAIN));
            dutyType.setStrict(true);

            // dutyType is loaded from a fixed array here rather than from the database, so
            // loadDropdowns never touches it.
            dutyType.setDataList(Arrays.asList(Duty.dutyTypes));
            dutyType.setPreferredSize(new Dimension(120, 20));              

            // Fixed sizes for the Yes/No boxes so they stay narrow inside their FlowLayout
            // wrappers.
            legalDueDiligence.setPreferredSize(new Dimension(50, 20));
            detailsComplete.setPreferredSize(new Dimension(50, 20));

            //------------------------
            // Left side values
            //------------------------
            JPanel brandPanel = new JPanel();
            // Each field sits in its own left-aligned FlowLayout panel. The GridLayout cell
            // stretches the wrapper panel, while the field inside keeps its preferred size.
            brandPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
            brandPanel.add(brand);

            JPanel brandOwnerPanel = new JPanel();
            brandOwnerPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
            brandOwnerPanel.add(brandOwner);

            JPanel productCategoryPanel = new JPanel();
            productCategoryPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
            productCategoryPanel.add(productCategory);

            JPanel varietyPanel = new JPanel();
            varietyPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
            varietyPanel.add(variety);

            JPanel variantPanel = new JPanel();
            variantPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
            variantPanel.add(variant);

            JPanel productLevelPanel = new JPanel();
            productLevelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
            productLevelPanel.add(productLevel);

            JPanel palletTypePanel = new JPanel();
            palletTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
            palletTypePanel.add(palletType);

            JPanel dutyTypePanel = new JPanel();
            dutyTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
            dutyTypePanel.add(dutyType);

            //------------------------
            // Right side values
            //------------------------
            JPanel commodityCodePanel = new JPanel();
            commodityCodePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
            commodityCodePanel.add(commodityCode);

            JPanel bottleBarcodePanel = new JPanel();
            bottleBarcodePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
            bottleBarcodePanel.add(bottleBarcode);
	    
            JPanel caseBarcodePanel = new JPanel();
            caseBarcodePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
            caseBarcodePanel.add(caseBarcode);
	    
            JPanel sageProductCodeBottlePanel = new JPanel();
            sageProductCodeBottlePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
            sageProductCodeBottlePanel.add(sageProductCodeBottle);
	    
            JPanel sageProductCodeCasePanel = new JPanel();
            sageProductCodeCasePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
            sageProductCodeCasePanel.add(sageProductCodeCase);
	    
            JPanel legalDueDiligencePanel = new JPanel();
            legalDueDiligencePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
            legalDueDiligencePanel.add(legalDueDiligence);
	    
            JPanel detailsCompletePanel = new JPanel();
            detailsCompletePanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
            detailsCompletePanel.add(detailsComplete);
	    
            //------------------------
            // Labels
            //------------------------
            JPanel labelsPanel1 = new JPanel();
            // Eight rows and a column count of 0, so GridLayout works out one column. The 7-pixel
            // gap is wider than the 3-pixel gap in the field grid, which shifts the label rows
            // relative to the field rows.
            labelsPanel1.setLayout(new GridLayout(8,0,0,7));
            labelsPanel1.add(new JLabel("Brand: "));
            labelsPanel1.add(new JLabel("Owner: "));
            labelsPanel1.add(new JLabel("Category: "));
            labelsPanel1.add(new JLabel("Variety: "));
            labelsPanel1.add(new JLabel("Variant: "));
            labelsPanel1.add(new JLabel("Level: "));
            labelsPanel1.add(new JLabel("Pallet type: "));
            labelsPanel1.add(new JLabel("Duty type: "));

            JPanel  fieldsPanel1 = new JPanel();
            // Must list the fields in the same order as labelsPanel1, since rows are matched only
            // by their position.
            fieldsPanel1.setLayout(new GridLayout(8,0,0,3));
            fieldsPanel1.add(brandPanel);
            fieldsPanel1.add(brandOwnerPanel);
            fieldsPanel1.add(productCategoryPanel);
            fieldsPanel1.add(varietyPanel);
            fieldsPanel1.add(variantPanel);
            fieldsPanel1.add(productLevelPanel);
            fieldsPanel1.add(palletTypePanel);
            fieldsPanel1.add(dutyTypePanel);

            JPanel detailsPanel1 = new JPanel();
            detailsPanel1.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
            detailsPanel1.add(labelsPanel1);
            detailsPanel1.add(fieldsPanel1);
            // The 40-pixel right border spaces the left column away from the right column.
            detailsPanel1.setBorder(new EmptyBorder(0, 0, 0, 40));

            //------------------------
            // Labels
            //------------------------
            JPanel labelsPanel2 = new JPanel();
            // The right column has seven real labels and one blank filler, keeping its row count
            // equal to the left column's eight.
            labelsPanel2.setLayout(new GridLayout(8,0,0,7));
            labelsPanel2.add(new JLabel("Commodity code: "));
            labelsPanel2.add(new JLabel("Bottle barcode: "));
            labelsPanel2.add(new JLabel("Case barcode: "));
            labelsPanel2.add(new JLabel("Sage product code (bottle): "));
            labelsPanel2.add(new JLabel("Sage product code (case): "));
            labelsPanel2.add(new JLabel("Legal due diligence: "));
            labelsPanel2.add(new JLabel("Details complete: "));
            // Filler for the eighth row, paired with the blank label added to fieldsPanel2.
            labelsPanel2.add(new JLabel(""));

            JPanel  fieldsPanel2 = new JPanel();
            fieldsPanel2.setLayout(new GridLayout(8,0,0,3));
            // Same order as labelsPanel2; swapping entries would put a field next to the wrong
            // label.
            fieldsPanel2.add(commodityCodePanel);
            fieldsPanel2.add(bottleBarcodePanel);
            fieldsPanel2.add(caseBarcodePanel);
            fieldsPanel2.add(sageProductCodeBottlePanel);
            fieldsPanel2.add(sageProductCodeCasePanel);
            fieldsPanel2.add(legalDueDiligencePanel);
            fieldsPanel2.add(detailsCompletePanel);
            fieldsPanel2.add(new JLabel(""));

            JPanel detailsPanel2 = new JPanel();
            detailsPanel2.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
            detailsPanel2.add(labelsPanel2);
            detailsPanel2.add(fieldsPanel2);

            JPanel detailsPanel = new JPanel();
            detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
            detailsPanel.add(detailsPanel1);
            detailsPanel.add(detailsPanel2);
            // A 10-pixel margin on all sides of the tab content.
            detailsPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
            
            return detailsPanel;
        }

    //=================================================================
    // getProductDescription()
    //
    /// <summary>
    /// Get product description
    /// </summary>
    //=================================================================
    private String
        getProductDescription(int productID)
        {
            // Looks up the description stored at the same index as productID in productIDs. It
            // returns null when the ID is absent; for ID 0 it returns the blank entry "" once
            // getProducts has run.
            String productDescription = null;
            
            // Vector.indexOf compares with equals, so a fresh Integer matches a stored one of the
            // same value; with duplicate IDs the first match wins.
            int i = productIDs.indexOf(new Integer(productID));
            if (i >= 0) productDescription = productDescriptions.elementAt(i);
            
            return productDescription;
        }

    //=================================================================
    // getProductID()
    //
    /// <summary>
    // Get product ID
    /// </summary>
    //=================================================================
    private int
        getProductID(String productDescription)
        {
            // Reverse lookup from a description to its ID, defaulting to 0 when the text is not in
            // the list. The blank entry also maps to 0, so a result of 0 cannot tell "blank" apart
            // from "not found".
            Integer productID = new Integer(0);
            
            // Example: with productDescriptions ["", "Gin", "Rum"] and productIDs [0, 12, 40],
            // "Rum" is at index 2 and returns 40, while "Vodka" gives -1 and the result stays 0.
            // With duplicate descriptions the first ID is returned.
            int i = productDescriptions.indexOf(productDescription);
            if (i >= 0) productID = productIDs.elementAt(i);
            
            return productID;
        }

    //=================================================================
    // getProducts()
    //
    /// <summary>
    /// Get product to populate combo box
    /// </summary>
    //=================================================================
    private void
        getProducts()
        throws Exception
        {
            //-----------------------------
            // Initialise
            //-----------------------------
            productIDs.removeAllElements();
            // Reloads the product description list, filtered by the inactive and primary SKU
            // choices and sorted by description. Both vectors are emptied and refilled together,
            // and then the combo box is repointed at the new list. A database error is rethrown as
            // a plain Exception with the driver's details.
            productDescriptions.removeAllElements();
       	    // Reinserts the blank entry at index 0 so the pairs stay aligned and clear can select
       	    // index 0.
       	    productIDs.addElement(new Integer(0));
            productDescriptions.addElement("");
            // Base query with no filter; the optional where clause and the ordering are appended
            // below.
            String  query = " select ID,	" +
                            " Description from	" +
                            " tblProduct";
            String  whereClause = null;
	    
	    // Index 0 adds nothing, index 1 ("Yes") keeps rows with Inactive = 'T', and index 2 ("No")
	    // keeps rows with Inactive = 'F'. The > 0 test also skips -1, which JComboBox reports when
	    // nothing is selected.
	    if (inactive.getSelectedIndex() > 0)
            {
                if (inactive.getSelectedIndex() == 1)
                {
	            if (whereClause == null)
                        whereClause = " where Inactive = 'T'";
                    else
                        whereClause = whereClause + " and Inactive = 'T'";
                }
	        else if (inactive.getSelectedIndex() == 2)
                {
	            if (whereClause == null)
                        whereClause = " where Inactive = 'F'";
                    else
                        whereClause = whereClause + " and Inactive = 'F'";
                }
            }
	    
            // Same mapping for primary SKU. Whichever condition comes first starts with " where"
            // and any later one with " and".
            if (primarySKU.getSelectedIndex() > 0)
            {
                if (primarySKU.getSelectedIndex() == 1)
                {
	            if (whereClause == null)
                        whereClause = " where PrimarySKU = 'T'";
                    else
                        whereClause = whereClause + " and PrimarySKU = 'T'";
                }
	        else if (primarySKU.getSelectedIndex() == 2)
                {
	            if (whereClause == null)
                        whereClause = " where PrimarySKU = 'F'";
                    else
                        whereClause = whereClause + " and PrimarySKU = 'F'";
                }
            }           

            // Example: Inactive "No" and Primary SKU "Yes" give "... tblProduct where Inactive =
            // 'F' and PrimarySKU = 'T' order by Description"; both blank give the base query with
            // only the ordering appended.
            if (whereClause != null)
                query = query + whereClause;

            query = query + " order by Description";            
	    
            //-----------------------------
            // Execute query
            //-----------------------------
       	    try
       	    {
       		// Runs on the shared Params.db_statement. Rows are appended after the blank entry in
       		// the order the query returns them.
       		ResultSet	resultSet = Params.db_statement.executeQuery(query);
       		
       		//------------------------
       		// Retrieve columns
       		//------------------------
       		while (resultSet.next())
       		{
       		    int productID = resultSet.getInt(1);
                    String productDescription = resultSet.getString(2);                    
                    // Trimmed so padded database values match what getWhereClause later looks up;
                    // a NULL description is kept as null.
                    if (productDescription != null) productDescription = productDescription.trim();

                    //------------------------
                    // Set up vectors
                    //------------------------
                    productIDs.addElement(new Integer(productID));
                    productDescriptions.addElement(productDescription);
		}
		
                resultSet.close();
   	    }
   	    catch (SQLException ex)
   	    {
   		// Wraps the SQLException into a plain Exception whose message carries the SQL state and
   		// vendor error code; callers show this message in an error dialog.
   		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());			
   	    }

            //------------------------
            // Reset combo box
            //------------------------
            String currValue = (String)description.getSelectedItem();
            // The current text is read before the list is replaced and then selected again, so
            // reloading keeps the user's choice when the same text is offered again.
            description.setDataList(productDescriptions);
            if (currValue != null)
                description.setSelectedItem(currValue);
        
            // Width is set on every reload; 700 pixels leaves room for long descriptions.
            description.setPreferredSize(new Dimension(700,20));           
        }

    //=================================================================
    // getSupplierName()
    //
    /// <summary>
    /// Get supplier name
    /// </summary>
    //=================================================================
    private String
        getSupplierName(int supplierID)
        {
            // Same lookup as getProductDescription, over supplierIDs and supplierNames: null when
            // the ID is absent.
            String supplierName = null;
            
            int i = supplierIDs.indexOf(new Integer(supplierID));
            if (i >= 0) supplierName = supplierNames.elementAt(i);
            
            return supplierName;
        }

    //=================================================================
    // getSupplierID()
    //
    /// <summary>
    /// Get supplier ID
    /// </summary>
    //=================================================================
    private int
        getSupplierID(String supplierName)
        {
            // Name to ID over the supplier vectors; a blank or unknown name gives 0.
            Integer supplierID = new Integer(0);
            
            int i = supplierNames.indexOf(supplierName);
            if (i >= 0) supplierID = supplierIDs.elementAt(i);
            
            return supplierID;
        }
    
    //=================================================================
    // getSuppliers()
    //
    /// <summary>
    /// Get suppliers to populate combo box
    /// </summary>
    //=================================================================
    private void
        getSuppliers()
        throws Exception
        {
            //-----------------------------
            // Initialise
            //-----------------------------
            supplierIDs.removeAllElements();
            // Reloads the supplier list with the same clear, blank-entry, query, refill and
            // restore steps as getProducts.
            supplierNames.removeAllElements();
       	    supplierIDs.addElement(new Integer(0));
            supplierNames.addElement("");
            // Only suppliers whose SupplierType is 1 are listed, sorted by name.
            String  query = " select ID,	" +
                            " Name from	" +
                            " tblSupplier" +
                            " where  SupplierType  = 1" +
                            " order by Name";
	    
            //-----------------------------
            // Execute query
            //-----------------------------
       	    try
       	    {
       		ResultSet	resultSet = Params.db_statement.executeQuery(query);
       		
       		//------------------------
       		// Retrieve columns
       		//------------------------
       		while (resultSet.next())
       		{
       		    int supplierID = resultSet.getInt(1);
                    String supplierName = resultSet.getString(2);
                    if (supplierName != null) supplierName = supplierName.trim();

                    //------------------------
                    // Set up vectors
                    //------------------------
                    supplierIDs.addElement(new Integer(supplierID));
                    supplierNames.addElement(supplierName);
		}
		
                resultSet.close();
   	    }
   	    catch (SQLException ex)
   	    {
   		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());			
   	    }

            //------------------------
            // Reset combo box
            //------------------------
            String currValue = (String)supplier.getSelectedItem();
            // Keeps the previously chosen supplier selected after the list is replaced.
            supplier.setDataList(supplierNames);
            if (currValue != null)
                supplier.setSelectedItem(currValue);
        
            supplier.setPreferredSize(new Dimension(500,20));           
        }

    //=================================================================
    // getBrandName()
    //
    /// <summary>
    /// Get brand name
    /// </summary>
    //=================================================================
    private String
        getBrandName(int brandID)
        {
            // ID to name over the brand vectors; null when the ID is absent.
            String brandName = null;
            
            int i = brandIDs.indexOf(new Integer(brandID));
            if (i >= 0) brandName = brandNames.elementAt(i);
            
            return brandName;
        }

    //=================================================================
    // getBrandID()
    //
    /// <summary>
    /// Get brand ID
    /// </summary>
    //=================================================================
    private int
        getBrandID(String brandName)
        {
            // Used by the brand listeners, setBrandOwner, getProductCategories, getVarieties and
            // getWhereClause. A blank or unknown brand returns 0.
            Integer brandID = new Integer(0);
            
            int i = brandNames.indexOf(brandName);
            if (i >= 0) brandID = brandIDs.elementAt(i);
            
            return brandID;
        }
    
    //=================================================================
    // getBrands()
    //
    /// <summary>
    /// Get brands to populate combo box
    /// </summary>
    //=================================================================
    private void
        getBrands()
        throws Exception
        {
            //-----------------------------
            // Initialise
            //-----------------------------
            brandIDs.removeAllElements();
            // Reloads every brand, sorted by name, with a blank entry first. It must run before
            // getProductCategories and getVarieties, which resolve the selected brand through
            // these vectors.
            brandNames.removeAllElements();
       	    brandIDs.addElement(new Integer(0));
            brandNames.addElement("");
            String  query = " select ID,	" +
                            " Name from	" +
                            " tblBrand" +
                            " order by Name";
	    
            //-----------------------------
            // Execute query
            //-----------------------------
       	    try
       	    {
       		ResultSet	resultSet = Params.db_statement.executeQuery(query);
       		
       		//------------------------
       		// Retrieve columns
       		//------------------------
       		while (resultSet.next())
       		{
       		    int brandID = resultSet.getInt(1);
                    String brandName = resultSet.getString(2);
                    if (brandName != null) brandName = brandName.trim();

                    //------------------------
                    // Set up vectors
                    //------------------------
                    brandIDs.addElement(new Integer(brandID));
                    brandNames.addElement(brandName);
		}
		
                resultSet.close();
   	    }
   	    catch (SQLException ex)
   	    {
   		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());			
   	    }

            //------------------------
            // Reset combo box
            //------------------------
            String currValue = (String)brand.getSelectedItem();
            // Restores the selected brand after the list is replaced, using the same pattern as
            // the other loaders.
            brand.setDataList(brandNames);
            if (currValue != null)
                brand.setSelectedItem(currValue);
        
            brand.setPreferredSize(new Dimension(200,20));       
        }

    //=================================================================
    // getBrandOwnerName()
    //
    /// <summary>
    /// Get brand owner name
    /// </summary>
    //=================================================================
    private String
        getBrandOwnerName(int brandOwnerID)
        {
            // ID to name over the brand owner vectors. setBrandOwner relies on ID 0 mapping to the
            // blank entry "".
            String brandOwnerName = null;
            
            int i = brandOwnerIDs.indexOf(new Integer(brandOwnerID));
            if (i >= 0) brandOwnerName = brandOwnerNames.elementAt(i);
            
            return brandOwnerName;
        }

    //=================================================================
    // getBrandOwnerID()
    //
    /// <summary>
    /// Get brand owner ID
    /// </summary>
    //=================================================================
    private int
        getBrandOwnerID(String brandOwnerName)
        {
            // Name to ID over the owner vectors; getWhereClause uses the result in its brand owner
            // subquery.
            Integer brandOwnerID = new Integer(0);
            
            int i = brandOwnerNames.indexOf(brandOwnerName);
            if (i >= 0) brandOwnerID = brandOwnerIDs.elementAt(i);
            
            return brandOwnerID;
        }
    
    //=================================================================
    // getBrandOwners()
    //
    /// <summary>
    /// Get brand owners to populate combo box
    /// </summary>
    //=================================================================
    private void
        getBrandOwners()
        throws Exception
        {
            //-----------------------------
            // Initialise
            //-----------------------------
            brandOwnerIDs.removeAllElements();
            // Reloads every brand owner, sorted by name; setBrandOwner can only select owners that
            // are in this list.
            brandOwnerNames.removeAllElements();
       	    brandOwnerIDs.addElement(new Integer(0));
            brandOwnerNames.addElement("");
            String  query = " select ID,	" +
                            " Name from	" +
                            " tblBrandOwner" +
                            " order by Name";
	    
            //-----------------------------
            // Execute query
            //-----------------------------
       	    try
       	    {
       		ResultSet	resultSet = Params.db_statement.executeQuery(query);
       		
       		//------------------------
       		// Retrieve columns
       		//------------------------
       		while (resultSet.next())
       		{
       		    int brandOwnerID = resultSet.getInt(1);
                    String brandOwnerName = resultSet.getString(2);
                    if (brandOwnerName != null) brandOwnerName = brandOwnerName.trim();

                    //------------------------
                    // Set up vectors
                    //------------------------
                    brandOwnerIDs.addElement(new Integer(brandOwnerID));
                    brandOwnerNames.addElement(brandOwnerName);
		}
		
                resultSet.close();
   	    }
   	    catch (SQLException ex)
   	    {
   		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());			
   	    }

            //------------------------
            // Reset combo box
            //------------------------
            String currValue = (String)brandOwner.getSelectedItem();
            brandOwner.setDataList(brandOwnerNames);
            if (currValue != null)
                brandOwner.setSelectedItem(currValue);
        
            brandOwner.setPreferredSize(new Dimension(200,20));           
        }

    //=================================================================
    // getProductCategoryName()
    //
    /// <summary>
    /// Get product category name
    /// </summary>
    //=================================================================
    private String
        getProductCategoryName(int productCategoryID)
        {
            // ID to name over the category vectors; null when the ID is absent.
            String productCategoryName = null;
            
            int i = productCategoryIDs.indexOf(new Integer(productCategoryID));
            if (i >= 0) productCategoryName = productCategoryNames.elementAt(i);
            
            return productCategoryName;
        }

    //=================================================================
    // getProductCategoryID()
    //
    /// <summary>
    /// Get product category ID
    /// </summary>
    //=================================================================
    private int
        getProductCategoryID(String productCategoryName)
        {
            // Name to ID over the category vectors; a blank or unknown name gives 0.
            Integer productCategoryID = new Integer(0);
            
            int i = productCategoryNames.indexOf(productCategoryName);
            if (i >= 0) productCategoryID = productCategoryIDs.elementAt(i);
            
            return productCategoryID;
        }
    
    //=================================================================
    // getProductCategories()
    //
    /// <summary>
    /// Get product categories to populate combo box
    /// </summary>
    //=================================================================
    private void
        getProductCategories()
        throws Exception
        {
            //-----------------------------
            // Initialise
            //-----------------------------
            productCategoryIDs.removeAllElements();
            // Reloads the category list. When a brand is selected, only categories used by that
            // brand's products are listed, otherwise all of them.
            productCategoryNames.removeAllElements();
       	    productCategoryIDs.addElement(new Integer(0));
            productCategoryNames.addElement("");
            String  query = " select ID,	" +
                            " Name from	" +
                            " tblProductCategory";

            // Example: a selected brand with ID 7 adds " where ID in (select DISTINCT
            // ProductCategoryID from tblProduct where BrandID = 7)". The blank brand at index 0
            // adds no condition.
            if (brand.getSelectedIndex() > 0)
                query = query + " where  ID in (select DISTINCT ProductCategoryID from tblProduct where BrandID = " + getBrandID((String)brand.getSelectedItem()) + ")";
            
            query = query + " order by Name";
	    
            //-----------------------------
            // Execute query
            //-----------------------------
       	    try
       	    {
       		ResultSet	resultSet = Params.db_statement.executeQuery(query);
       		
       		//------------------------
       		// Retrieve columns
       		//------------------------
       		while (resultSet.next())
       		{
       		    int productCategoryID = resultSet.getInt(1);
                    String productCategoryName = resultSet.getString(2);
                    if (productCategoryName != null) productCategoryName = productCategoryName.trim();

                    //------------------------
                    // Set up vectors
                    //------------------------
                    productCategoryIDs.addElement(new Integer(productCategoryID));
                    productCategoryNames.addElement(productCategoryName);
		}
		
                resultSet.close();
   	    }
   	    catch (SQLException ex)
   	    {
   		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());			
   	    }

            //------------------------
            // Reset combo box
            //------------------------
            String currValue = (String)productCategory.getSelectedItem();
            // The previous category is selected again after the reload; the brand listeners also
            // restore it themselves once this call returns.
            productCategory.setDataList(productCategoryNames);
            if (currValue != null)
                productCategory.setSelectedItem(currValue);
        
            productCategory.setPreferredSize(new Dimension(200,20));           
        }

    //=================================================================
    // getVarieties()
    //
    /// <summary>
    /// Get varieties to populate combo box
    /// </summary>
    //=================================================================
    private void
        getVarieties()
        throws Exception
        {
            //-----------------------------
            // Initialise
            //-----------------------------
            varieties.removeAllElements();
            // Varieties are plain strings, so only the blank entry is reinserted and there is no
            // ID vector to keep aligned.
            varieties.addElement("");

            // DISTINCT gives one entry per variety text, and NULL varieties are left out. The
            // brand condition below is appended with " and" because this query already has a
            // where.
            String  query = " select DISTINCT Variety from	" +
                            " tblProduct where  Variety is not null";

            // Example: brand ID 7 gives "... where Variety is not null and BrandID = 7 order by
            // Variety".
            if (brand.getSelectedIndex() > 0)
                query = query + " and    BrandID = " + getBrandID((String)brand.getSelectedItem());
            
            query = query + " order by Variety";
	    
            //-----------------------------
            // Execute query
            //-----------------------------
       	    try
       	    {
       		// Runs on Params.db_statement2 rather than the statement the other loaders use.
       		ResultSet	resultSet = Params.db_statement2.executeQuery(query);
       		
       		//------------------------
       		// Retrieve columns
       		//------------------------
       		while (resultSet.next())
       		{
                    String variety = resultSet.getString(1);
                    // Trimmed so the text matches the tblProduct.Variety condition that
                    // getWhereClause builds from it.
                    if (variety != null) variety = variety.trim();

                    //------------------------
                    // Set up vectors
                    //------------------------
                    varieties.addElement(variety);
		}
		
                resultSet.close();
   	    }
   	    catch (SQLException ex)
   	    {
   		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());			
   	    }

            //------------------------
            // Reset combo box
            //------------------------
            String currValue = (String)variety.getSelectedItem();
            // The previously entered variety is selected again after the reload, even if it was
            // typed in rather than picked from the list.
            variety.setDataList(varieties);
            if (currValue != null)
                variety.setSelectedItem(currValue);
        
            variety.setPreferredSize(new Dimension(200,20));           
        }

    //=================================================================
    // getVariants()
    //
    /// <summary>
    /// Get variants to populate combo box
    /// </summary>
    //=================================================================
    private void
        getVariants()
        throws Exception
        {
            //-----------------------------
            // Initialise
            //-----------------------------
            variants.removeAllElements();
       	    // Unlike varieties, variants are always the full distinct list and do not depend on
       	    // the brand; the brand listeners never reload them.
       	    variants.addElement("");
            String  query = " select DISTINCT Variant from	" +
                            " tblProduct where  Variant is not null" +
                            " order by Variant";
	    
            //-----------------------------
            // Execute query
            //-----------------------------
       	    try
       	    {
       		// Also uses Params.db_statement2, like getVarieties.
       		ResultSet	resultSet = Params.db_statement2.executeQuery(query);
       		
       		//------------------------
       		// Retrieve columns
       		//------------------------
       		while (resultSet.next())
       		{
                    String variant = resultSet.getString(1);
                    if (variant != null) variant = variant.trim();

                    //------------------------
                    // Set up vectors
                    //------------------------
                    variants.addElement(variant);
		}
		
                resultSet.close();
   	    }
   	    catch (SQLException ex)
   	    {
   		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());			
   	    }

            //------------------------
            // Reset combo box
            //------------------------
            String currValue = (String)variant.getSelectedItem();
            // Restores the previous variant text after the list is replaced.
            variant.setDataList(variants);
            if (currValue != null)
                variant.setSelectedItem(currValue);
        
            variant.setPreferredSize(new Dimension(200,20));           
        }

    //=================================================================
    // getProductLevelName()
    //
    /// <summary>
    /// Get product level name
    /// </summary>
    //=================================================================
    private String
        getProductLevelName(int productLevelID)
        {
            // ID to name over the product level vectors; null when the ID is absent.
            String productLevelName = null;
            
            int i = productLevelIDs.indexOf(new Integer(productLevelID));
            if (i >= 0) productLevelName = productLevelNames.elementAt(i);
            
            return productLevelName;
        }

    //=================================================================
    // getProductLevelID()
    //
    /// <summary>
    /// Get product level ID
    /// </summary>
    //=================================================================
    private int
        getProductLevelID(String productLevelName)
        {
            // Name to ID over the product level vectors; a blank or unknown name gives 0.
            Integer productLevelID = new Integer(0);
            
            int i = productLevelNames.indexOf(productLevelName);
            if (i >= 0) productLevelID = productLevelIDs.elementAt(i);
            
            return productLevelID;
        }
    
    //=================================================================
    // getProductLevels()
    //
    /// <summary>
    /// Get product levels to populate combo box
    /// </summary>
    //=================================================================
    private void
        getProductLevels()
        throws Exception
        {
            //-----------------------------
            // Initialise
            //-----------------------------
            productLevelIDs.removeAllElements();
            // Reloads every product level, sorted by name, with the blank entry first.
            productLevelNames.removeAllElements();
       	    productLevelIDs.addElement(new Integer(0));
            productLevelNames.addElement("");
            String  query = " select ID,	" +
                            " Name from	" +
                            " tblProductLevel" +
                            " order by Name";
	    
            //-----------------------------
            // Execute query
            //-----------------------------
       	    try
       	    {
       		ResultSet	resultSet = Params.db_statement.executeQuery(query);
       		
       		//------------------------
       		// Retrieve columns
       		//------------------------
       		while (resultSet.next())
       		{
       		    int productLevelID = resultSet.getInt(1);
                    String productLevelName = resultSet.getString(2);
                    if (productLevelName != null) productLevelName = productLevelName.trim();

                    //------------------------
                    // Set up vectors
                    //------------------------
                    productLevelIDs.addElement(new Integer(productLevelID));
                    productLevelNames.addElement(productLevelName);
		}
		
                resultSet.close();
   	    }
   	    catch (SQLException ex)
   	    {
   		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());			
   	    }

            //------------------------
            // Reset combo box
            //------------------------
            String currValue = (String)productLevel.getSelectedItem();
            productLevel.setDataList(productLevelNames);
            if (currValue != null)
                productLevel.setSelectedItem(currValue);
        
            productLevel.setPreferredSize(new Dimension(200,20));           
        }

    //=================================================================
    // getPalletTypeName()
    //
    /// <summary>
    /// Get pallet type name
    /// </summary>
    //=================================================================
    private String
        getPalletTypeName(int palletTypeID)
        {
            // ID to name over the pallet type vectors; null when the ID is absent.
            String palletTypeName = null;
            
            int i = palletTypeIDs.indexOf(new Integer(palletTypeID));
            if (i >= 0) palletTypeName = palletTypeNames.elementAt(i);
            
            return palletTypeName;
        }

    //=================================================================
    // getPalletTypeID()
    //
    /// <summary>
    /// Get pallet type ID
    /// </summary>
    //=================================================================
    private int
        getPalletTypeID(String palletTypeName)
        {
            // Name to ID over the pallet type vectors; a blank or unknown name gives 0.
            Integer palletTypeID = new Integer(0);
            
            int i = palletTypeNames.indexOf(palletTypeName);
            if (i >= 0) palletTypeID = palletTypeIDs.elementAt(i);
            
            return palletTypeID;
        }
    
    //=================================================================
    // getPalletTypes()
    //
    /// <summary>
    /// Get pallet types to populate combo box
    /// </summary>
    //=================================================================
    private void
        getPalletTypes()
        throws Exception
        {
            //-----------------------------
            // Initialise
            //-----------------------------
            palletTypeIDs.removeAllElements();
            // Reloads every pallet type, sorted by name, with the blank entry first.
            palletTypeNames.removeAllElements();
       	    palletTypeIDs.addElement(new Integer(0));
            palletTypeNames.addElement("");
            String  query = " select ID,	" +
                            " Name from	" +
                            " tblPalletType" +
                            " order by Name";
	    
            //-----------------------------
            // Execute query
            //-----------------------------
       	    try
       	    {
       		ResultSet	resultSet = Params.db_statement.executeQuery(query);
       		
       		//------------------------
       		// Retrieve columns
       		//------------------------
       		while (resultSet.next())
       		{
       		    int palletTypeID = resultSet.getInt(1);
                    String palletTypeName = resultSet.getString(2);
                    if (palletTypeName != null) palletTypeName = palletTypeName.trim();

                    //------------------------
                    // Set up vectors
                    //------------------------
                    palletTypeIDs.addElement(new Integer(palletTypeID));
                    palletTypeNames.addElement(palletTypeName);
		}
		
                resultSet.close();
   	    }
   	    catch (SQLException ex)
   	    {
   		throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());			
   	    }

            //------------------------
            // Reset combo box
            //------------------------
            String currValue = (String)palletType.getSelectedItem();
            palletType.setDataList(palletTypeNames);
            if (currValue != null)
                palletType.setSelectedItem(currValue);
        
            palletType.setPreferredSize(new Dimension(200,20));           
        }

    //=================================================================
    // setBrandOwner()
    //
    /// <summary>
    /// Set brand owner
    /// </summary>
    //=================================================================
    private void
        setBrandOwner()
        throws Exception
        {
            //-----------------------------
            // Set up variables
            //-----------------------------
            int brandOwnerID = 0;
            // Reads the owner ID of the selected brand from tblBrand and selects that owner's name
            // in brandOwner. With the blank brand, brandID is 0 and the query looks up ID 0.
            int brandID = getBrandID((String)brand.getSelectedItem());

            //-----------------------------
            // Set up query
            //-----------------------------
            String query = " select BrandOwnerID from   tblBrand where  ID = " + brandID;
            
            //-----------------------------
            // Execute query
            //-----------------------------
            try
            {
                ResultSet resultSet = Params.db_statement.executeQuery(query);

                // With no matching row brandOwnerID stays 0, and a NULL BrandOwnerID also reads as
                // 0 through getInt. Either way the blank owner ends up selected.
                if (resultSet.next())
                    brandOwnerID = resultSet.getInt(1);

                resultSet.close();
            }
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // Example: a brand whose owner ID is 5 selects the name stored next to 5 in
            // brandOwnerIDs, while owner ID 0 selects "". An ID missing from the list passes null
            // to setSelectedItem.
            brandOwner.setSelectedItem(getBrandOwnerName(brandOwnerID));
        }

    //=================================================================
    // loadDropdowns()
    //
    /// <summary>
    /// Load dropdowns
    /// </summary>
    //=================================================================
    public void
	loadDropdowns()
	{
            //-----------------------------
            // Load dropdowns
            //-----------------------------
	    try
	    {
                // Order matters: getBrands fills the brand vectors before getProductCategories and
                // getVarieties read the selected brand's ID. All loads share one try block, so the
                // first failure skips the loaders after it, and only one dialog is shown.
                getProducts();
                getSuppliers();
                getBrands();
                getBrandOwners();
                getProductCategories();
                getVarieties();
                getVariants();
                getProductLevels();
                getPalletTypes();
            }
	    catch (Exception ex)
	    {
                // Errors are reported here instead of being thrown, so init continues on to clear.
                JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    
    //=================================================================
    // init
    //
    /// <summary>
    /// Initialise value
    /// </summary>
    //=================================================================
    public void
	init()
	{
            //-----------------------------
            // If security enabled
            //-----------------------------
            boolean viewInactiveProducts = false;
	    
            // Decides whether the user may change the inactive filter. With security off or for
            // the SYSTEM user it is allowed; otherwise tblAccessRights must hold exactly "T" in
            // ViewInactiveProducts, and a missing row, NULL value or query error leaves it
            // disallowed.
            if (Params.securityEnabled && !Params.userID.equals("SYSTEM"))
            {
                // The user ID is passed through StringManager.SQLStringFormat before being placed
                // between the quotes.
                String query = " select ViewInactiveProducts from   tblAccessRights where  UserID = '" + StringManager.SQLStringFormat(Params.userID) + "'";

                try
                {
                    ResultSet resultSet = Params.db_statement.executeQuery(query);
                
                    //--------------------------
                    // If found
                    //--------------------------
                    if (resultSet.next())
                    {
                        String viewInactiveProductsStr = resultSet.getString(1);
                        if (viewInactiveProductsStr != null && viewInactiveProductsStr.equals("T"))
                            viewInactiveProducts = true;
                        else
                            viewInactiveProducts = false;
                    }

                    resultSet.close();
                }
                catch (SQLException ex)
                {
                    // The error is shown and init carries on with viewInactiveProducts still
                    // false.
                    JOptionPane.showMessageDialog(parentFrame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
            else
                viewInactiveProducts = true;
            
            // The lists are loaded before clear selects index 0 in each combo box, and clear runs
            // before the enable step below.
            loadDropdowns();
            
            clear();
            
            // clear has already set inactive to "No", so a user without the right stays on active
            // products only, with the box greyed out.
            inactive.setEnabled(viewInactiveProducts);
            productCode.requestFocus();
        }

    //=================================================================
    // clear
    //
    /// <summary>
    /// Clear fields
    /// </summary>
    //=================================================================
    public void
	clear()
	{
            //-----------------------------
            // Clear fields
            //-----------------------------
            productCode.setText("");
            // Resets every filter to its empty state. The combo boxes select index 0, the blank
            // entry that each loader puts first, so the lists must already be loaded.
            stemCode.setText("");
            description.setSelectedIndex(0);
            supplier.setSelectedIndex(0);
            // Index 2 is "No", so the default search shows only active products. Changing inactive
            // fires its listeners and reloads the product list.
            inactive.setSelectedIndex(2);
            primarySKU.setSelectedIndex(0);

            // Brand is reset before owner, category and variety, so if the brand listeners run for
            // this change, the owner and lists they set are then overwritten with blanks by the
            // lines that follow.
            brand.setSelectedIndex(0);
            brandOwner.setSelectedIndex(0);
            productCategory.setSelectedIndex(0);
            variety.setSelectedIndex(0);
            variant.setSelectedIndex(0);
            productLevel.setSelectedIndex(0);
            palletType.setSelectedIndex(0);
            // Index 0 of the duty types is treated as "no filter" by getWhereClause.
            dutyType.setSelectedIndex(0);
            commodityCode.setText("");
            bottleBarcode.setText("");
            caseBarcode.setText("");
            sageProductCodeBottle.setText("");
            sageProductCodeCase.setText("");
            legalDueDiligence.setSelectedIndex(0);
            detailsComplete.setSelectedIndex(0);
            
            // Leaves the cursor in the product code field, ready for the next search.
            productCode.requestFocus();
        }
    
    //=================================================================
    // addKeyListener
    //
    /// <summary>
    /// Add key listener to fields
    /// </summary>
    //=================================================================
    public void
	addKeyListener(KeyListener l)
	{
	    // Overrides Component.addKeyListener so the listener goes on each input field instead of
	    // the panel. Key events are delivered to the focused field, not to its parent panel. A
	    // field added to the form later also has to be added here.
	    productCode.addKeyListener(l);
	    stemCode.addKeyListener(l);
	    description.addKeyListener(l);
	    supplier.addKeyListener(l);
	    inactive.addKeyListener(l);
	    primarySKU.addKeyListener(l);
	    brand.addKeyListener(l);
	    brandOwner.addKeyListener(l);
	    productCategory.addKeyListener(l);
	    variety.addKeyListener(l);
	    variant.addKeyListener(l);
	    productLevel.addKeyListener(l);
	    palletType.addKeyListener(l);
	    dutyType.addKeyListener(l);
	    commodityCode.addKeyListener(l);
	    bottleBarcode.addKeyListener(l);
	    caseBarcode.addKeyListener(l);
	    sageProductCodeBottle.addKeyListener(l);
	    sageProductCodeCase.addKeyListener(l);
	    legalDueDiligence.addKeyListener(l);
	    detailsComplete.addKeyListener(l);
        }
	
    //=================================================================
    // requestFocus
    //
    /// <summary>
    /// Request focus on product code textfield
    /// </summary>
    //=================================================================
    public void
	requestFocus()
	{
            // Overrides requestFocus so that focusing the panel moves the cursor straight into the
            // product code field.
            productCode.requestFocus();
        }

    //=================================================================
    // getWhereClause()
    //
    /// <summary>
    /// Get where clause based on search values
    /// </summary>
    //=================================================================
    public String
        getWhereClause()
        throws Exception
        {
            //-----------------------------
            // Set up where clause
            //-----------------------------
            String whereClause = null;

            // Builds the SQL filter from every field that holds a value; all conditions are ANDed
            // and qualified with tblProduct. It returns null when nothing is set, so callers must
            // handle a null result. Text fields are tested against "", combo boxes against their
            // blank entry, and the ID-backed combos go through the lookup methods.
            if (!productCode.getText().equals(""))
            {
                // Every condition follows the same rule: the first one starts with " where", later
                // ones with " and". Example: code "AB1" and a brand with ID 7 give " where
                // tblProduct.ProductCode = 'AB1' and tblProduct.BrandID = 7".
                if (whereClause == null)
                    whereClause = " where tblProduct.ProductCode = '" + StringManager.SQLStringFormat(productCode.getText()) + "'";
                else
                    whereClause = whereClause + " and tblProduct.ProductCode = '" + StringManager.SQLStringFormat(productCode.getText()) + "'";
            }

            if (!stemCode.getText().equals(""))
            {
                if (whereClause == null)
                    whereClause = " where tblProduct.StemCode = '" + StringManager.SQLStringFormat(stemCode.getText()) + "'";
                else
                    whereClause = whereClause + " and tblProduct.StemCode = '" + StringManager.SQLStringFormat(stemCode.getText()) + "'";
            }

            // The description is turned into a product ID, so the search matches one product by ID
            // rather than by text. A description missing from the list yields ID 0.
            if (description.getSelectedIndex() != 0)
            {
		if (whereClause == null)
		    whereClause = " where tblProduct.ID = " + getProductID((String)description.getSelectedItem());
		else
		    whereClause = whereClause + " and tblProduct.ID = " + getProductID((String)description.getSelectedItem());
            }

            // Filters by the ID of the chosen supplier, using the supplier vectors filled by
            // getSuppliers.
            if (supplier.getSelectedIndex() != 0)
            {
		if (whereClause == null)
		    whereClause = " where tblProduct.SupplierID = " + getSupplierID((String)supplier.getSelectedItem());
		else
		    whereClause = whereClause + " and tblProduct.SupplierID = " + getSupplierID((String)supplier.getSelectedItem());
            }
	    
	    // The same 1 → 'T', 2 → 'F' mapping as getProducts, here with the tblProduct prefix.
	    if (inactive.getSelectedIndex() > 0)
            {
                if (inactive.getSelectedIndex() == 1)
                {
	            if (whereClause == null)
                        whereClause = " where tblProduct.Inactive = 'T'";
                    else
                        whereClause = whereClause + " and tblProduct.Inactive = 'T'";
                }
	        else if (inactive.getSelectedIndex() == 2)
                {
	            if (whereClause == null)
                        whereClause = " where tblProduct.Inactive = 'F'";
                    else
                        whereClause = whereClause + " and tblProduct.Inactive = 'F'";
                }
            }

            // Same mapping for PrimarySKU.
            if (primarySKU.getSelectedIndex() > 0)
            {
                if (primarySKU.getSelectedIndex() == 1)
                {
	            if (whereClause == null)
                        whereClause = " where tblProduct.PrimarySKU = 'T'";
                    else
                        whereClause = whereClause + " and tblProduct.PrimarySKU = 'T'";
                }
	        else if (primarySKU.getSelectedIndex() == 2)
                {
	            if (whereClause == null)
                        whereClause = " where tblProduct.PrimarySKU = 'F'";
                    else
                        whereClause = whereClause + " and tblProduct.PrimarySKU = 'F'";
                }
            }           

            // Filters by the chosen brand's ID.
            if (brand.getSelectedIndex() != 0)
            {
                if (whereClause == null)
                    whereClause = " where tblProduct.BrandID = " + getBrandID((String)brand.getSelectedItem());
                else
                    whereClause = whereClause + " and tblProduct.BrandID = " + getBrandID((String)brand.getSelectedItem());
            }

            // The owner filters indirectly: products whose brand belongs to that owner. Example:
            // owner ID 3 adds "tblProduct.BrandID in (select ID from tblBrand where BrandOwnerID =
            // 3)".
            if (brandOwner.getSelectedIndex() != 0)
            {
                if (whereClause == null)
                    whereClause = " where tblProduct.BrandID in (select ID from tblBrand where BrandOwnerID = " + getBrandOwnerID((String)brandOwner.getSelectedItem()) + ")";
                else
                    whereClause = whereClause + " and tblProduct.BrandID in (select ID from tblBrand where BrandOwnerID = " + getBrandOwnerID((String)brandOwner.getSelectedItem()) + ")";
            }

            // Filters by the ID of the chosen category.
            if (productCategory.getSelectedIndex() != 0)
            {
                if (whereClause == null)
                    whereClause = " where tblProduct.ProductCategoryID = " + getProductCategoryID((String)productCategory.getSelectedItem());
                else
                    whereClause = whereClause + " and tblProduct.ProductCategoryID = " + getProductCategoryID((String)productCategory.getSelectedItem());
            }

            // Only the blank entry is excluded; free text not in the list filters too. The text
            // itself goes into the condition, not an ID.
            if (variety.getSelectedItem() != null && !variety.getSelectedItem().equals(""))
            {
                if (whereClause == null)
                    whereClause = " where tblProduct.Variety = '" + StringManager.SQLStringFormat((String)variety.getSelectedItem()) + "'";
                else
                    whereClause = whereClause + " and tblProduct.Variety = '" + StringManager.SQLStringFormat((String)variety.getSelectedItem()) + "'";
            }
       
            // Same rule as variety: any non-blank text, whether picked or typed, becomes an exact
            // tblProduct.Variant match.
            if (variant.getSelectedItem() != null && !variant.getSelectedItem().equals(""))
            {
                if (whereClause == null)
                    whereClause = " where tblProduct.Variant = '" + StringManager.SQLStringFormat((String)variant.getSelectedItem()) + "'";
                else
                    whereClause = whereClause + " and tblProduct.Variant = '" + StringManager.SQLStringFormat((String)variant.getSelectedItem()) + "'";
            }

            // Filters by the chosen product level ID.
            if (productLevel.getSelectedIndex() != 0)
            {
                if (whereClause == null)
                    whereClause = " where tblProduct.ProductLevelID = " + getProductLevelID((String)productLevel.getSelectedItem());
                else
                    whereClause = whereClause + " and tblProduct.ProductLevelID = " + getProductLevelID((String)productLevel.getSelectedItem());
            }

            // Filters by the chosen pallet type ID.
            if (palletType.getSelectedIndex() != 0)
            {
                if (whereClause == null)
                    whereClause = " where tblProduct.PalletTypeID = " + getPalletTypeID((String)palletType.getSelectedItem());
                else
                    whereClause = whereClause + " and tblProduct.PalletTypeID = " + getPalletTypeID((String)palletType.getSelectedItem());
            }

            // The selected position is used directly as the ID. Example: the third entry of
            // Duty.dutyTypes, index 2, gives "tblProduct.DutyTypeID = 2".
            if (dutyType.getSelectedIndex() != 0)
            {
                if (whereClause == null)
                    whereClause = " where tblProduct.DutyTypeID = " + dutyType.getSelectedIndex();
                else
                    whereClause = whereClause + " and tblProduct.DutyTypeID = " + dutyType.getSelectedIndex();
            }

            // Substring match: "2204" becomes like '%2204%' and matches any commodity code
            // containing it. The same form is used for the two barcodes and the two Sage codes
            // below.
            if (!commodityCode.getText().equals(""))
            {
                if (whereClause == null)
                    whereClause = " where tblProduct.CommodityCode like '%" + StringManager.SQLStringFormat(commodityCode.getText()) + "%'";
                else
                    whereClause = whereClause + " and tblProduct.CommodityCode like '%" + StringManager.SQLStringFormat(commodityCode.getText()) + "%'";
            }
            
            if (!bottleBarcode.getText().equals(""))
            {
                if (whereClause == null)
                    whereClause = " where tblProduct.BottleBarcode like '%" + StringManager.SQLStringFormat(bottleBarcode.getText()) + "%'";
                else
                    whereClause = whereClause + " and tblProduct.BottleBarcode like '%" + StringManager.SQLStringFormat(bottleBarcode.getText()) + "%'";
            }
            
            if (!caseBarcode.getText().equals(""))
            {
                if (whereClause == null)
                    whereClause = " where tblProduct.CaseBarcode like '%" + StringManager.SQLStringFormat(caseBarcode.getText()) + "%'";
                else
                    whereClause = whereClause + " and tblProduct.CaseBarcode like '%" + StringManager.SQLStringFormat(caseBarcode.getText()) + "%'";
            }
            // Sage product code (bottle) uses the same substring match.
            if (!sageProductCodeBottle.getText().equals(""))
            {
                if (whereClause == null)
                    whereClause = " where tblProduct.SageProductCodeBottle like '%" + StringManager.SQLStringFormat(sageProductCodeBottle.getText()) + "%'";
                else
                    whereClause = whereClause + " and tblProduct.SageProductCodeBottle like '%" + StringManager.SQLStringFormat(sageProductCodeBottle.getText()) + "%'";
            }
            
            if (!sageProductCodeCase.getText().equals(""))
            {
                if (whereClause == null)
                    whereClause = " where tblProduct.SageProductCodeCase like '%" + StringManager.SQLStringFormat(sageProductCodeCase.getText()) + "%'";
                else
                    whereClause = whereClause + " and tblProduct.SageProductCodeCase like '%" + StringManager.SQLStringFormat(sageProductCodeCase.getText()) + "%'";
            }

            // Legal due diligence: index 1 becomes 'T', index 2 becomes 'F', and index 0 or -1
            // adds nothing.
            if (legalDueDiligence.getSelectedIndex() > 0)
            {
                if (legalDueDiligence.getSelectedIndex() == 1)
                {
	            if (whereClause == null)
                        whereClause = " where tblProduct.LegalDueDiligence = 'T'";
                    else
                        whereClause = whereClause + " and tblProduct.LegalDueDiligence = 'T'";
                }
	        else if (legalDueDiligence.getSelectedIndex() == 2)
                {
	            if (whereClause == null)
                        whereClause = " where tblProduct.LegalDueDiligence = 'F'";
                    else
                        whereClause = whereClause + " and tblProduct.LegalDueDiligence = 'F'";
                }
            }

            // Details complete uses the same mapping.
            if (detailsComplete.getSelectedIndex() > 0)
            {
                if (detailsComplete.getSelectedIndex() == 1)
                {
	            if (whereClause == null)
                        whereClause = " where tblProduct.DetailsComplete = 'T'";
                    else
                        whereClause = whereClause + " and tblProduct.DetailsComplete = 'T'";
                }
	        else if (detailsComplete.getSelectedIndex() == 2)
                {
	            if (whereClause == null)
                        whereClause = " where tblProduct.DetailsComplete = 'F'";
                    else
                        whereClause = whereClause + " and tblProduct.DetailsComplete = 'F'";
                }
            }           
            
            // Null when no field set a condition; otherwise a string that starts with " where",
            // ready to append to a query over tblProduct.
            return whereClause;
        }
    }
