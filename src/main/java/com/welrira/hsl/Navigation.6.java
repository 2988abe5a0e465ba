package com.welrira.hsl;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Handles menu navigation.
 */
public class Navigation {
    
    /**
     * Builds the "General" setup submenu. Items appear in the order they are added. parentMenu is
     * passed through unchanged to every accelerator, access and help call, so all three are keyed
     * by the same path: parent menu, submenu label, item label.
     */
    private JMenu createSetupGeneralMenu(String parentMenu) {
        // One variable is reused for every item. This is safe because each listener below captures
        // a string literal, not this variable. Reassigning it never changes which screen an
        // earlier item opens.
        JMenuItem menuItem = null;
        
        // The text given here is read back with getText() and used as part of each item's lookup
        // key. Renaming this submenu changes the key for every item beneath it.
        JMenu setupGeneralMenu = new JMenu("General");
        setupGeneralMenu.setMnemonic(KeyEvent.VK_G);
        
        // JMenu.add(String) creates a new JMenuItem, appends it and returns it. The setters below
        // therefore act on the item just added.
        menuItem = setupGeneralMenu.add("Address types");
        menuItem.setMnemonic(KeyEvent.VK_A);
        // Accelerator and access are looked up by the displayed labels. The screen name passed to
        // navigateTo is not used here, so relabelling an item changes its lookup even when the
        // target screen stays the same.
        setMenuItemAccelerator(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        // Help is resolved from the screen name ("Address Types"), not from the label ("Address
        // types"). The label and the screen name differ in capitalisation, so the two keys cannot
        // be swapped.
        setMenuItemHelp(getScreenHelpURL("Address Types"),setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The screen name must match the one given to getScreenHelpURL above, so that
                    // the help shown is for the screen that actually opens.
                    navigateTo( "Address Types" , true ); 
                }
            }
        );
        
        menuItem = setupGeneralMenu.add("Contact positions");
        menuItem.setMnemonic(KeyEvent.VK_P);
        setMenuItemAccelerator(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Contact Positions"),setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    navigateTo( "Contact Positions" , true );
                }
            }
        );
        
        menuItem = setupGeneralMenu.add("Currencies");
        menuItem.setMnemonic(KeyEvent.VK_U);
        setMenuItemAccelerator(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Currencies"),setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    navigateTo( "Currencies" , true ); 
                }
            }
        );
        
        menuItem = setupGeneralMenu.add("Exchange rates");
        menuItem.setMnemonic(KeyEvent.VK_X);
        setMenuItemAccelerator(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Exchange Rates"),setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    navigateTo( "Exchange Rates" , true );
                }
            }
        );
        
        // The label is plural ("Regions") while the screen name is singular ("Region"). The help
        // lookup and navigateTo both use "Region", and the access and accelerator keys use
        // "Regions".
        menuItem = setupGeneralMenu.add("Regions");
        menuItem.setMnemonic(KeyEvent.VK_R);
        setMenuItemAccelerator(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        // Uses the singular screen name, matching the navigateTo call below rather than the item
        // label.
        setMenuItemHelp(getScreenHelpURL("Region"),setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Uses the singular screen name, the same as the help lookup above.
                    navigateTo( "Region" , true );
                }
            }
        );
        
        menuItem = setupGeneralMenu.add("Actions required");
        menuItem.setMnemonic(KeyEvent.VK_Q);
        setMenuItemAccelerator(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Actions Required"),setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    navigateTo( "Actions Required" , true );
                }
            }
        );
        
        menuItem = setupGeneralMenu.add("Departments");
        menuItem.setMnemonic(KeyEvent.VK_D);
        setMenuItemAccelerator(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Departments"),setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    navigateTo( "Departments" , true );
                }
            }
        );
        
        menuItem = setupGeneralMenu.add("Expense types");
        menuItem.setMnemonic(KeyEvent.VK_E);
        setMenuItemAccelerator(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Expense Types"),setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    navigateTo( "Expense Types" , true );
                }
            }
        );
        
        menuItem = setupGeneralMenu.add("Payment methods");
        menuItem.setMnemonic(KeyEvent.VK_M);
        setMenuItemAccelerator(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Payment Methods"),setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    navigateTo( "Payment Methods" , true );
                }
            }
        );
        
        menuItem = setupGeneralMenu.add("Projects");
        menuItem.setMnemonic(KeyEvent.VK_P);
        setMenuItemAccelerator(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Projects"),setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    navigateTo( "Projects" , true );
                }
            }
        );
        
        menuItem = setupGeneralMenu.add("Standard letters");
        menuItem.setMnemonic(KeyEvent.VK_L);
        setMenuItemAccelerator(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Standard Letters"),setupGeneralMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    navigateTo( "Standard Letters" , true );
                }
            }
        );
        return setupGeneralMenu;
    }
    
    /**
     * Builds the "Products & Stock" submenu. It follows the same per-item pattern as the General
     * menu: labels key the accelerator and access lookups, and capitalised screen names drive help
     * and navigation.
     */
    private JMenu createSetupProductsAndStockMenu(String parentMenu) {
        JMenuItem menuItem = null;
        
        // The "&" is part of the label text and therefore part of every item's lookup key. It is
        // not a mnemonic marker; the mnemonic is set on the next line.
        JMenu setupProductsAndStockMenu = new JMenu("Products & Stock");
        setupProductsAndStockMenu.setMnemonic(KeyEvent.VK_R);
        
        menuItem = setupProductsAndStockMenu.add("Duty");
        menuItem.setMnemonic(KeyEvent.VK_D);
        setMenuItemAccelerator(menuItem,setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        // The help key and the navigation target use the same string. Keep them in step if either
        // one is renamed.
        setMenuItemHelp(getScreenHelpURL("Duty"),setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    navigateTo( "Duty" , true );
                }
            }
        );
        
        menuItem = setupProductsAndStockMenu.add("Product categories");
        menuItem.setMnemonic(KeyEvent.VK_C);
        setMenuItemAccelerator(menuItem,setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Product Categories"),setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    navigateTo( "Product Categories" , true );
                }
            }
        );
        
        menuItem = setupProductsAndStockMenu.add("Product levels");
        menuItem.setMnemonic(KeyEvent.VK_V);
        setMenuItemAccelerator(menuItem,setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Product Levels"),setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {                                     
                public void actionPerformed(ActionEvent e) {
                    navigateTo( "Product Levels" , true ); 
                }                                             
            }
        );
        
        menuItem = setupProductsAndStockMenu.add("Pallet types");
        menuItem.setMnemonic(KeyEvent.VK_L); 
        setMenuItemAccelerator(menuItem,setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Pallet Types"),setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {                                     
                public void actionPerformed(ActionEvent e) {
                    navigateTo(  "Pallet Types" , true );
                }                   
            }
        );
        
        menuItem = setupProductsAndStockMenu.add("Brand owners");
        menuItem.setMnemonic(KeyEvent.VK_O);
        setMenuItemAccelerator(menuItem,setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Brand Owners"),setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {                                     
                public void actionPerformed(ActionEvent e) {
                    navigateTo(  "Brand Owners", true );
                }                   
            }
        );
        
        menuItem = setupProductsAndStockMenu.add("Brands");
        menuItem.setMnemonic(KeyEvent.VK_B);
        setMenuItemAccelerator(menuItem,setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Brands"),setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {                                     
                public void actionPerformed(ActionEvent e) {
                    navigateTo(  "Brands", true );
                }                   
            }
        );
        
        menuItem = setupProductsAndStockMenu.add("Stock transfer reasons");
        menuItem.setMnemonic(KeyEvent.VK_F);
        setMenuItemAccelerator(menuItem,setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Stock Transfer Reasons"),setupProductsAndStockMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {                                     
                public void actionPerformed(ActionEvent e) {
                    navigateTo(  "Stock Transfer Reasons", true );
                }                   
            }
        );
        return setupProductsAndStockMenu;
    }
    
    /**
     * Builds the "POS & Office" submenu. The labels key the accelerator and access lookups; the
     * screen names key help and navigation.
     */
    private JMenu createSetupPOSAndOfficeMenu(String parentMenu) {
        JMenuItem menuItem = null;        
        
        // As with "Products & Stock", the literal "&" is part of the key used by the accelerator,
        // access and help setters for every item in this submenu.
        JMenu setupPOSAndOfficeMenu = new JMenu("POS & Office");
        setupPOSAndOfficeMenu.setMnemonic(KeyEvent.VK_P);
        
        menuItem = setupPOSAndOfficeMenu.add("POS product categories");
        menuItem.setMnemonic(KeyEvent.VK_A);
        setMenuItemAccelerator(menuItem,setupPOSAndOfficeMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupPOSAndOfficeMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("POS Product Categories"),setupPOSAndOfficeMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {                                     
                public void actionPerformed(ActionEvent e) {
                    navigateTo(  "POS Product Categories" , true );
                }                   
            }
        );
        
        menuItem = setupPOSAndOfficeMenu.add("POS product colours");
        menuItem.setMnemonic(KeyEvent.VK_L);
        setMenuItemAccelerator(menuItem,setupPOSAndOfficeMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupPOSAndOfficeMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("POS Product Colours"),setupPOSAndOfficeMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {                                     
                public void actionPerformed(ActionEvent e) {
                    navigateTo(  "POS Product Colours" , true );
                }                   
            }
        );
        
        menuItem = setupPOSAndOfficeMenu.add("POS product sizes");
        menuItem.setMnemonic(KeyEvent.VK_Z);
        setMenuItemAccelerator(menuItem,setupPOSAndOfficeMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupPOSAndOfficeMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("POS Product Sizes"),setupPOSAndOfficeMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {                                     
                public void actionPerformed(ActionEvent e) {
                    navigateTo(  "POS Product Sizes" , true );
                }           
            }
        );
        
        menuItem = setupPOSAndOfficeMenu.add("Office PO categories");
        menuItem.setMnemonic(KeyEvent.VK_O);
        setMenuItemAccelerator(menuItem,setupPOSAndOfficeMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupPOSAndOfficeMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Office PO Categories"),setupPOSAndOfficeMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {                                     
                public void actionPerformed(ActionEvent e) {
                    navigateTo(  "Office PO Categories" , true );
                }                   
            }
        );
        
        // The hyphen and capitals in "Sub-Categories" must be the same in the help lookup and in
        // navigateTo. The label uses lower case "sub-categories" and is only used for the
        // accelerator and access keys.
        menuItem = setupPOSAndOfficeMenu.add("Office PO sub-categories");
        menuItem.setMnemonic(KeyEvent.VK_S); 
        setMenuItemAccelerator(menuItem,setupPOSAndOfficeMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupPOSAndOfficeMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Office PO Sub-Categories"),setupPOSAndOfficeMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {                                     
                public void actionPerformed(ActionEvent e) {
                    navigateTo(  "Office PO Sub-Categories" , true );
                }           
            }
        );
        return setupPOSAndOfficeMenu;
    }

    /**
     * Builds the "Customer" submenu, using the same per-item pattern as the other setup submenus.
     */
    private JMenu createSetupCustomerMenu(String parentMenu) {
        JMenuItem menuItem = null;        
        
        JMenu setupCustomerMenu = new JMenu("Customer");
        setupCustomerMenu.setMnemonic(KeyEvent.VK_C);
        
        // The submenu label "Customer" and this item label both form part of the accelerator and
        // access key. The screen name "Customer Channels" is used only for help and navigation.
        menuItem = setupCustomerMenu.add("Customer channels");
        menuItem.setMnemonic(KeyEvent.VK_H);
        setMenuItemAccelerator(menuItem,setupCustomerMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupCustomerMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Customer Channels"),setupCustomerMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {                                     
                public void actionPerformed(ActionEvent e) {
                    navigateTo( "Customer Channels", true ); 
                }                   
            }
        );
        
        menuItem = setupCustomerMenu.add("Customer groups");
        menuItem.setMnemonic(KeyEvent.VK_G);
        setMenuItemAccelerator(menuItem,setupCustomerMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupCustomerMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Customer Groups"),setupCustomerMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {                                     
                public void actionPerformed(ActionEvent e) {
                    navigateTo( "Customer Groups", true );
                }                   
            }
        );
        
        menuItem = setupCustomerMenu.add("Listing types");
        menuItem.setMnemonic(KeyEvent.VK_L);
        setMenuItemAccelerator(menuItem,setupCustomerMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupCustomerMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Listing Types"),setupCustomerMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {                                     
                public void actionPerformed(ActionEvent e) {
                    navigateTo(  "Listing Types", true );
                }                   
            }
        );
        
        menuItem = setupCustomerMenu.add("Accrual budgets");
        menuItem.setMnemonic(KeyEvent.VK_B);
        setMenuItemAccelerator(menuItem,setupCustomerMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupCustomerMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Accrual Budgets"),setupCustomerMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {                                     
                public void actionPerformed(ActionEvent e) {
                    // Every item passes true as the second argument to navigateTo. Keep it the
                    // same when adding items so that new items behave like their neighbours.
                    navigateTo(  "Accrual Budgets", true  );
                }           
            }
        );
        
        menuItem = setupCustomerMenu.add("Commission companies");
        menuItem.setMnemonic(KeyEvent.VK_M);
        setMenuItemAccelerator(menuItem,setupCustomerMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupCustomerMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Commission Companies"),setupCustomerMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {                                     
                public void actionPerformed(ActionEvent e) {
                    navigateTo(  "Commission Companies" , true );
                }           
            }
        );
        
        menuItem = setupCustomerMenu.add("Investment categories");
        menuItem.setMnemonic(KeyEvent.VK_I);
        setMenuItemAccelerator(menuItem,setupCustomerMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,setupCustomerMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp(getScreenHelpURL("Investment Categories"),setupCustomerMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(
            new ActionListener() {                                     
                public void actionPerformed(ActionEvent e) {
                    navigateTo(  "Investment Categories" , true );
                }           
            }
        );      
        // The submenu is returned unattached. The caller adds it to its parent, and that parent
        // should be the one named by parentMenu, or the lookups made above will not match where
        // the menu actually appears.
        return setupCustomerMenu;
    }
}
