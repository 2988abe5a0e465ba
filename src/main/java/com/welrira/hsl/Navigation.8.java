package com.welrira.hsl;

import com.welrira.textfields.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;

public class Navigation
{
   public AbstractAction raiseSalesOrderAction;
   public AbstractAction raiseBreakerSalesOrderAction;
   public TextField location = new TextField();

   /**
    * Builds the Warehouse menu. Accelerator and access settings are looked up by the pair (menu
    * text, item text), so renaming a label changes which stored setting applies to it.
    */
   private JMenu createWarehouseMenu()
   {
      JMenuItem menuItem = null;
      JMenu warehouseMenu = new JMenu("Warehouse");
      warehouseMenu.setMnemonic('W');
      warehouseMenu.setIcon(Images.warehouseMenuIcon);

      // Each item is set up in the same order: mnemonic, accelerator, access, help, then the
      // listener. Keep any new item consistent with this pattern.
      menuItem = warehouseMenu.add("Warehouses");
      menuItem.setMnemonic('W');
      setMenuItemAccelerator(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Warehouses"), warehouseMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // The second argument is true for every navigateTo call in this class.
            navigateTo("Warehouses", true);
         }
      });

      menuItem = warehouseMenu.add("Stock");
      menuItem.setMnemonic('K');
      setMenuItemAccelerator(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Stock"), warehouseMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Stock", true);
         }
      });

      menuItem = warehouseMenu.add("Held stock");
      menuItem.setMnemonic('H');
      setMenuItemAccelerator(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      // The screen key uses a capital S ("Held Stock") while the label uses lower case. Only the
      // key passed to navigateTo and getScreenHelpURL has to match the screen name.
      setMenuItemHelp(getScreenHelpURL("Held Stock"), warehouseMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Held Stock", true);
         }
      });

      menuItem = warehouseMenu.add("Raw material stock");
      menuItem.setMnemonic('R');
      setMenuItemAccelerator(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Raw Material Stock"), warehouseMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Raw Material Stock", true);
         }
      });

      menuItem = warehouseMenu.add("Porterage stock");
      menuItem.setMnemonic('P');
      setMenuItemAccelerator(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Porterage Stock"), warehouseMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Porterage Stock", true);
         }
      });
      
      // The separator divides stock screens from order and credit screens.
      warehouseMenu.add(new JSeparator());      
      
      menuItem = warehouseMenu.add("Sales orders");
      menuItem.setMnemonic('S');
      setMenuItemAccelerator(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      // raiseSalesOrderAction and raiseBreakerSalesOrderAction are checked against the same
      // "Warehouse"/"Sales orders" path as the menu item. Both fields must be assigned before this
      // method runs, because the values they hold at this point are the ones passed.
      setActionAccess(raiseSalesOrderAction, menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setActionAccess(raiseBreakerSalesOrderAction, menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Sales Orders"), warehouseMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Sales Orders", true);
         }
      });

      menuItem = warehouseMenu.add("Credit notes");
      menuItem.setMnemonic('C');
      setMenuItemAccelerator(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Credit Notes"), warehouseMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Credit Notes", true);
         }
      });

      menuItem = warehouseMenu.add("Warehouse stock transfers");
      menuItem.setMnemonic('T');
      setMenuItemAccelerator(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      // The help and screen key "Transfer Orders" differs from the item label. The key passed to
      // getScreenHelpURL must stay equal to the one passed to navigateTo so that help matches the
      // screen opened.
      setMenuItemHelp(getScreenHelpURL("Transfer Orders"), warehouseMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Transfer Orders", true);
         }
      });

      menuItem = warehouseMenu.add("Porterage sales orders");
      menuItem.setMnemonic('G');
      setMenuItemAccelerator(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Porterage Sales Orders"), warehouseMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Porterage Sales Orders", true);
         }
      });

      menuItem = warehouseMenu.add("Porterage credit notes");
      menuItem.setMnemonic('D');
      setMenuItemAccelerator(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Porterage Credit Notes"), warehouseMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Porterage Credit Notes", true);
         }
      });

      // This separates the order-entry items from the location-specific transmission items below.
      warehouseMenu.add(new JSeparator());

      // Which block is added depends on Params.location. Value 0 adds the transmit and load/import
      // items, and value 1 adds the email item. Any other value adds neither, so the separators
      // before and after this block end up next to each other.
      if (Params.location == 0)
      {
         menuItem = warehouseMenu.add("Transmit sales orders");
         menuItem.setMnemonic('M');
         setMenuItemAccelerator(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
         setMenuItemAccess(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
         // The help here is a fixed page name rather than a getScreenHelpURL key, because this
         // item opens a dialog instead of a navigable screen.
         setMenuItemHelp("TransmitSalesOrdersToLCB.html", warehouseMenu.getText(), menuItem.getText(), null);
         menuItem.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               // The dialog is only constructed here. Any exception it throws is not caught,
               // unlike the load and import items below.
               new TransmitSalesOrdersToLCBDialog();
            }
         });

         menuItem = warehouseMenu.add("Sales order transmission files");
         menuItem.setMnemonic('F');
         setMenuItemAccelerator(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
         setMenuItemAccess(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
         // The help key matches the navigateTo key "LCB Transmission Files", not the menu label.
         setMenuItemHelp(getScreenHelpURL("LCB Transmission Files"), warehouseMenu.getText(), menuItem.getText(), null);
         menuItem.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               navigateTo("LCB Transmission Files", true);
            }
         });

         // No help page is registered for this item, and none for the import item below.
         menuItem = warehouseMenu.add("Load order picking confirmation file");
         menuItem.setMnemonic('L');
         setMenuItemAccelerator(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
         setMenuItemAccess(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
         menuItem.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               // A failure while loading or importing is shown to the user as an error dialog with
               // the exception message. It is not passed on to the Swing event thread.
               try
               {
                  new LoadLCBOrderPickingConfirmationFile();
               }
               catch(Exception ex)
               {
                  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               }
            }
         });

         menuItem = warehouseMenu.add("Import order invoice details");
         menuItem.setMnemonic('V');
         setMenuItemAccelerator(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
         setMenuItemAccess(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
         menuItem.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               try
               {
                  new ImportSalesOrderInvoiceDetails();
               }
               catch(Exception ex)
               {
                  JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               }
            }
         });
      }
      else if (Params.location == 1)
      {
         menuItem = warehouseMenu.add("Email sales orders");
         menuItem.setMnemonic('E');
         setMenuItemAccelerator(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
         setMenuItemAccess(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
         // As with the transmit item, this opens a dialog-style action, so a fixed help page name
         // is used.
         setMenuItemHelp("EmailSalesOrdersToWarehouse.html", warehouseMenu.getText(), menuItem.getText(), null);
         menuItem.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               // The action runs by constructing the object. There is no navigateTo call and no
               // exception handling around it.
               new EmailSalesOrdersToWarehouse();
            }
         });
      }

      // This separator is added whatever Params.location is. Because of that, it can directly
      // follow the one above.
      warehouseMenu.add(new JSeparator());   

      menuItem = warehouseMenu.add("Complaints");
      menuItem.setMnemonic('O');
      setMenuItemAccelerator(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Complaints"), warehouseMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Complaints", true);
         }
      });

      menuItem = warehouseMenu.add("Returns");
      menuItem.setMnemonic('R');
      setMenuItemAccelerator(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      // The label is "Returns" but the screen and help key is "Product Returns".
      setMenuItemHelp(getScreenHelpURL("Product Returns"), warehouseMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Product Returns", true);
         }
      });
      
      warehouseMenu.add(new JSeparator());         
      
      // The three delivery-charge items have no mnemonic. They are reachable by mouse, or by
      // accelerator if setMenuItemAccelerator configures one.
      menuItem = warehouseMenu.add("Sales order delivery charges");
      setMenuItemAccelerator(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Sales Order Delivery Charges"), warehouseMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Sales Order Delivery Charges", true);
         }
      });

      menuItem = warehouseMenu.add("Transfer order delivery charges");
      setMenuItemAccelerator(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Transfer Order Delivery Charges"), warehouseMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Transfer Order Delivery Charges", true);
         }
      });

      menuItem = warehouseMenu.add("Return delivery charges");
      setMenuItemAccelerator(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, warehouseMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Return Delivery Charges"), warehouseMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Return Delivery Charges", true);
         }
      });
      
      // The returned menu is not attached to anything here. The caller decides where it appears.
      return warehouseMenu;
   }

   /**
    * Builds the Customers menu. Items use the same (menu text, item text) lookup for accelerator
    * and access as the Warehouse menu.
    */
   private JMenu createCustomersMenu()
   {
      JMenuItem menuItem = null;
      JMenu customersMenu = new JMenu("Customers");
      customersMenu.setMnemonic('C');
      customersMenu.setIcon(Images.customersMenuIcon);

      menuItem = customersMenu.add("Customers");
      menuItem.setMnemonic('C');
      setMenuItemAccelerator(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Customers"), customersMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Customers", true);
         }
      });

      menuItem = customersMenu.add("National accounts");
      menuItem.setMnemonic('N');
      setMenuItemAccelerator(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("National Accounts"), customersMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("National Accounts", true);
         }
      });

      menuItem = customersMenu.add("Parent customers");
      // 'R' is used because 'P' is taken by "Price lists" further down the same menu.
      menuItem.setMnemonic('R');
      setMenuItemAccelerator(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Parent Customers"), customersMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Parent Customers", true);
         }
      });
      
      customersMenu.add(new JSeparator());         
      
      menuItem = customersMenu.add("Price lists");
      menuItem.setMnemonic('P');
      setMenuItemAccelerator(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Price Lists"), customersMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Price Lists", true);
         }
      });

      menuItem = customersMenu.add("Import price list data");
      menuItem.setMnemonic('I');
      setMenuItemAccelerator(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, customersMenu.getText(), menuItem.getText(), null);
      // This is a fixed help page for an item that opens a dialog rather than navigating to a
      // screen.
      setMenuItemHelp("ImportPriceListData.html", customersMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // The dialog is constructed directly. Any exception from its construction is not
            // caught here.
            new ImportPriceListDataDialog();
         }
      });

      menuItem = customersMenu.add("Sales discounts");
      menuItem.setMnemonic('D');
      setMenuItemAccelerator(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Sales Discounts"), customersMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Sales Discounts", true);
         }
      });
            
      // The separator divides pricing items from accrual items.
      customersMenu.add(new JSeparator());            
      
      menuItem = customersMenu.add("Accruals");
      menuItem.setMnemonic('A');
      setMenuItemAccelerator(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Accruals"), customersMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Accruals", true);
         }
      });

      menuItem = customersMenu.add("Accrual log");
      menuItem.setMnemonic('L');
      setMenuItemAccelerator(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Accrual Log"), customersMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Accrual Log", true);
         }
      });

      menuItem = customersMenu.add("Update accruals");
      menuItem.setMnemonic('U');
      setMenuItemAccelerator(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, customersMenu.getText(), menuItem.getText(), null);
      // The four "Update ..." items each run their task by constructing an object. Each has a
      // fixed help page name rather than a screen key.
      setMenuItemHelp("UpdateCustomerAccruals.html", customersMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // Construction is not wrapped in a try block, so failures are not reported through a
            // dialog here.
            new UpdateCustomerAccruals();
         }
      });

      menuItem = customersMenu.add("Update sales order accruals");
      // Mnemonic 'S' is set on both this item and "Update sales order accrual summary".
      menuItem.setMnemonic('S');
      setMenuItemAccelerator(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp("UpdateSalesOrderAccruals.html", customersMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            new UpdateSalesOrderAccruals();
         }
      });

      menuItem = customersMenu.add("Update credit note accruals");
      // Mnemonic 'C' is also used by the first "Customers" item in this menu.
      menuItem.setMnemonic('C');
      setMenuItemAccelerator(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp("UpdateCreditNoteAccruals.html", customersMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            new UpdateCreditNoteAccruals();
         }
      });

      menuItem = customersMenu.add("Update sales order accrual summary");
      // This shares 'S' with "Update sales order accruals" above.
      menuItem.setMnemonic('S');
      setMenuItemAccelerator(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp("UpdateSalesOrderAccrualSummary.html", customersMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            new UpdateSalesOrderAccrualSummary();
         }
      });
      
      // The separator divides accrual maintenance from the indirect sales and expenses screens.
      customersMenu.add(new JSeparator());
      
      menuItem = customersMenu.add("Indirect sales");
      // 'I' is also the mnemonic of "Import price list data".
      menuItem.setMnemonic('I');
      setMenuItemAccelerator(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Indirect Sales"), customersMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Indirect Sales", true);
         }
      });
      
      menuItem = customersMenu.add("Expenses");
      // 'X' is used because 'E' is not taken elsewhere in this menu only by convention. The
      // label's first letter is not required.
      menuItem.setMnemonic('X');
      setMenuItemAccelerator(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemAccess(menuItem, customersMenu.getText(), menuItem.getText(), null);
      setMenuItemHelp(getScreenHelpURL("Expenses"), customersMenu.getText(), menuItem.getText(), null);
      menuItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            navigateTo("Expenses", true);
         }
      });

      // As with the Warehouse menu, the caller attaches the returned menu.
      return customersMenu;
   }
}
