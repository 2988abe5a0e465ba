package com.welrira.hsl;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

public class Navigation
{

   public AbstractAction raisePurchaseOrderAction;
   public AbstractAction raiseRawMaterialPurchaseOrderAction;
   public AbstractAction raiseOfficePurchaseOrderAction;
   

/**
 * Builds a submenu that sits under another menu, so parentMenu is passed through to every
 * accelerator, access and help lookup as the third part of each item's key. Unlike the top-level
 * menus, it sets no icon.
 */
private JMenu createSetupSalesOrdersAndCreditsMenu(final String parentMenu)
   {
      // A single variable is reused for every item. This is safe because no listener reads it;
      // each listener names its screen as a literal.
      JMenuItem menuItem = null;

      JMenu setupSalesOrdersAndCreditsMenu = new JMenu("Sales Orders & Credits");
      setupSalesOrdersAndCreditsMenu.setMnemonic('S');

      // The menu text, item text and parentMenu passed below come from getText(), so renaming the
      // menu or an item changes the key used for its accelerator, access and help. Keep any
      // settings stored under the old text in step.
      menuItem = setupSalesOrdersAndCreditsMenu.add("Distribution band rates");
      menuItem.setMnemonic('R');
      setMenuItemAccelerator(menuItem, setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);   
      setMenuItemAccess(menuItem, setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);
      // The help screen name is title case, while the item text is sentence case. This string must
      // match the one given to navigateTo below, or help and navigation will point at different
      // screens.
      setMenuItemHelp(Navigation.this.getScreenHelpURL("Distribution Band Rates"), setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e) {
            Navigation.this.navigateTo("Distribution Band Rates", true);
         }
      });
      
      menuItem = setupSalesOrdersAndCreditsMenu.add("Distribution tariffs");
      menuItem.setMnemonic('T');
      setMenuItemAccelerator(menuItem, setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);   
      setMenuItemAccess(menuItem, setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);
      setMenuItemHelp(Navigation.this.getScreenHelpURL("Distribution Tariffs"), setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e) {
            Navigation.this.navigateTo("Distribution Tariffs", true);
         }
      });
      
      menuItem = setupSalesOrdersAndCreditsMenu.add("Delivery locations");
      menuItem.setMnemonic('L');
      setMenuItemAccelerator(menuItem, setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);   
      setMenuItemAccess(menuItem, setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);
      setMenuItemHelp(Navigation.this.getScreenHelpURL("Delivery Locations"), setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e) {
            Navigation.this.navigateTo("Delivery Locations", true);
         }
      });
      
      // A mnemonic must be a letter in the item text to be underlined; F appears in "Free".
      menuItem = setupSalesOrdersAndCreditsMenu.add("Free of charge reasons");
      menuItem.setMnemonic('F');
      setMenuItemAccelerator(menuItem, setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);   
      setMenuItemAccess(menuItem, setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);
      setMenuItemHelp(Navigation.this.getScreenHelpURL("Free Of Charge Reasons"), setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e) {
            Navigation.this.navigateTo("Free Of Charge Reasons", true);
         }
      });

      menuItem = setupSalesOrdersAndCreditsMenu.add("Cost centres");
      menuItem.setMnemonic('C');
      setMenuItemAccelerator(menuItem, setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);   
      setMenuItemAccess(menuItem, setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);
      setMenuItemHelp(Navigation.this.getScreenHelpURL("Cost Centres"), setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e) {
            Navigation.this.navigateTo("Cost Centres", true);
         }
      });

      menuItem = setupSalesOrdersAndCreditsMenu.add("Return reasons");
      // U is the letter used here, from "Return", because R is already set on "Distribution band
      // rates".
      menuItem.setMnemonic('U');
      setMenuItemAccelerator(menuItem, setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);   
      setMenuItemAccess(menuItem, setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);
      setMenuItemHelp(Navigation.this.getScreenHelpURL("Return Reasons"), setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e) {
            Navigation.this.navigateTo("Return Reasons", true);
         }
      });
      
      menuItem = setupSalesOrdersAndCreditsMenu.add("Actions to take");
      menuItem.setMnemonic('A');
      setMenuItemAccelerator(menuItem, setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);   
      setMenuItemAccess(menuItem, setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);
      setMenuItemHelp(Navigation.this.getScreenHelpURL("Actions To Take"), setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e) {
            Navigation.this.navigateTo("Actions To Take", true);
         }
      });
      
      menuItem = setupSalesOrdersAndCreditsMenu.add("Credit reasons");
      // R is also the mnemonic of "Distribution band rates" in this same menu.
      menuItem.setMnemonic('R');
      setMenuItemAccelerator(menuItem, setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);   
      setMenuItemAccess(menuItem, setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);
      setMenuItemHelp(Navigation.this.getScreenHelpURL("Credit Reasons"), setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e) {
            Navigation.this.navigateTo("Credit Reasons", true);
         }
      });
      
      menuItem = setupSalesOrdersAndCreditsMenu.add("Complaint reasons");
      // P is taken from "Complaint", since C is already used by "Cost centres".
      menuItem.setMnemonic('P');
      setMenuItemAccelerator(menuItem, setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);   
      setMenuItemAccess(menuItem, setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);
      setMenuItemHelp(Navigation.this.getScreenHelpURL("Complaint Reasons"), setupSalesOrdersAndCreditsMenu.getText(), menuItem.getText(), parentMenu);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e) {
            Navigation.this.navigateTo("Complaint Reasons", true);
         }
      });

      return setupSalesOrdersAndCreditsMenu;
   }
   
   /**
    * Builds a top-level menu. It passes null as parentMenu, so its item keys have only two parts:
    * menu text and item text.
    */
   private JMenu createBudgetMenu()
   {
      JMenuItem menuItem = null;

      JMenu budgetMenu = new JMenu("Budget");
      budgetMenu.setMnemonic('B');
      budgetMenu.setIcon(Images.budgetMenuIcon);

      menuItem = budgetMenu.add("Marketing accruals");
      menuItem.setMnemonic('M');
      setMenuItemAccelerator(menuItem, budgetMenu.getText(), menuItem.getText(), null);   
      setMenuItemAccess(menuItem, budgetMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(Navigation.this.getScreenHelpURL("Marketing Accruals"), budgetMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e) {
            Navigation.this.navigateTo("Marketing Accruals", true);
         }
      });

      return budgetMenu;
   }

   /**
    * Builds a top-level Suppliers menu: setup screens first, then a separator, then the three
    * purchase order screens. Every item passes null as parentMenu.
    */
   private JMenu createSuppliersMenu()
   {
      JMenuItem menuItem = null;

      JMenu suppliersMenu = new JMenu("Suppliers");
      suppliersMenu.setMnemonic('S');
      suppliersMenu.setIcon(Images.suppliersMenuIcon);

      // The item has the same text as its menu, so it takes U rather than S. Its access key is
      // still distinct because it combines the menu text and the item text.
      menuItem = suppliersMenu.add("Suppliers");
      menuItem.setMnemonic('U');
      setMenuItemAccelerator(menuItem, suppliersMenu.getText(), menuItem.getText(), null);   
      setMenuItemAccess(menuItem, suppliersMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(Navigation.this.getScreenHelpURL("Suppliers"), suppliersMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e) {
            Navigation.this.navigateTo("Suppliers", true);
         }
      });

      menuItem = suppliersMenu.add("Products");
      menuItem.setMnemonic('R');
      setMenuItemAccelerator(menuItem, suppliersMenu.getText(), menuItem.getText(), null);   
      setMenuItemAccess(menuItem, suppliersMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(Navigation.this.getScreenHelpURL("Products"), suppliersMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e) {
            Navigation.this.navigateTo("Products", true);
         }
      });

      menuItem = suppliersMenu.add("Raw material products");
      menuItem.setMnemonic('M');
      setMenuItemAccelerator(menuItem, suppliersMenu.getText(), menuItem.getText(), null);   
      setMenuItemAccess(menuItem, suppliersMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(Navigation.this.getScreenHelpURL("Raw Material Products"), suppliersMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e) {
            Navigation.this.navigateTo("Raw Material Products", true);
         }
      });

      // Separates the product setup screens above from the purchase order screens below.
      suppliersMenu.add(new JSeparator());

      menuItem = suppliersMenu.add("Purchase orders");
      menuItem.setMnemonic('O');
      setMenuItemAccelerator(menuItem, suppliersMenu.getText(), menuItem.getText(), null);   
      setMenuItemAccess(menuItem, suppliersMenu.getText(), menuItem.getText(), null);
      // Reads the public action field at build time. The three purchase order actions must be
      // assigned before this method runs, otherwise the value read here is whatever the field
      // holds at that moment. Assigning a field later does not affect access that was already set.
      setActionAccess(raisePurchaseOrderAction, menuItem, suppliersMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(Navigation.this.getScreenHelpURL("Purchase Orders"), suppliersMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e) {
            Navigation.this.navigateTo("Purchase Orders", true);
         }
      });

      // The item text says "materials", but the help and navigation names say "Material". Only the
      // item text feeds the access keys, so a change to either side must be made deliberately.
      menuItem = suppliersMenu.add("Raw materials purchase orders");
      menuItem.setMnemonic('W');
      setMenuItemAccelerator(menuItem, suppliersMenu.getText(), menuItem.getText(), null);   
      setMenuItemAccess(menuItem, suppliersMenu.getText(), menuItem.getText(), null);
      // The access rule for the raw material action is tied to this item's key.
      setActionAccess(raiseRawMaterialPurchaseOrderAction, menuItem, suppliersMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(Navigation.this.getScreenHelpURL("Raw Material Purchase Orders"), suppliersMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e) {
            Navigation.this.navigateTo("Raw Material Purchase Orders", true);
         }
      });

      menuItem = suppliersMenu.add("Office purchase orders");
      // F is taken from "Office" because O is already used by "Purchase orders".
      menuItem.setMnemonic('F');
      setMenuItemAccelerator(menuItem, suppliersMenu.getText(), menuItem.getText(), null);   
      setMenuItemAccess(menuItem, suppliersMenu.getText(), menuItem.getText(), null);
      // The access rule for the office action is tied to this item's key.
      setActionAccess(raiseOfficePurchaseOrderAction, menuItem, suppliersMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(Navigation.this.getScreenHelpURL("Office Purchase Orders"), suppliersMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e) {
            Navigation.this.navigateTo("Office Purchase Orders", true);
         }
      });

      return suppliersMenu;
   }

   /**
    * Builds the top-level Transport menu. Each item passes null as parentMenu and opens its screen
    * with navigateTo, using the same name as its help lookup.
    */
   private JMenu createTransportMenu()
   {
      JMenuItem  menuItem = null;
   
      JMenu transportMenu = new JMenu("Transport");
      transportMenu.setMnemonic('T');
      transportMenu.setIcon(Images.transportMenuIcon);
   
      // S comes from "Shipping". The menu itself uses T, so the item mnemonic does not clash
      // within this menu.
      menuItem = transportMenu.add("Shipping companies");
      menuItem.setMnemonic('S');
      setMenuItemAccelerator(menuItem, transportMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, transportMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(Navigation.this.getScreenHelpURL("Shipping Companies"), transportMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e) {
            Navigation.this.navigateTo("Shipping Companies", true);
         }
      });
   
      menuItem = transportMenu.add("Pallet service companies");
      menuItem.setMnemonic('P');
      setMenuItemAccelerator(menuItem, transportMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, transportMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(Navigation.this.getScreenHelpURL("Pallet Service Companies"), transportMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e) {
            Navigation.this.navigateTo("Pallet Service Companies", true);
         }
      });
   
      // C comes from "Couriers". Mnemonics only need to be distinct among the items of one menu,
      // so reusing letters from other menus is fine.
      menuItem = transportMenu.add("Couriers");
      menuItem.setMnemonic('C');
      setMenuItemAccelerator(menuItem, transportMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, transportMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(Navigation.this.getScreenHelpURL("Couriers"), transportMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e) {
            Navigation.this.navigateTo("Couriers", true);
         }
      });
   
      return transportMenu;
   }

}
