package com.welrira.hsl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class Navigation {

    
    /**
     * Builds the "Migration" submenu with one checkbox item per migration task and returns it
     * unattached; the caller adds it to a menu bar or parent menu. Every item follows the same
     * pattern: create it unticked, add it to the menu, set a mnemonic, pass it to the accelerator,
     * access and help helpers, then attach a listener.
     */
    private JMenu createDatabaseMigrationMenu(String parentMenu) {
        JMenuItem menuItem = null;
        
        /**
         * Create the database migration menu and menu items
         */

        JMenu databaseMigrationMenu = new JMenu("Migration");
        // Menu mnemonics only act while this submenu is open. Several letters are used more than
        // once in this menu: 'U', 'O', 'F', 'L', 'P', 'D' and 'S' each appear on more than one
        // item.
        databaseMigrationMenu.setMnemonic('M');

        JCheckBoxMenuItem migrateUsersMenuOption = new JCheckBoxMenuItem("Users", false);
        databaseMigrationMenu.add(migrateUsersMenuOption);
        migrateUsersMenuOption.setMnemonic('U');
        // The three helpers receive the submenu text, the item's label and parentMenu, not a fixed
        // identifier. Renaming "Migration" or any item label therefore changes the values they are
        // given, so renaming a label is not purely cosmetic.
        setMenuItemAccelerator(migrateUsersMenuOption, databaseMigrationMenu.getText(), migrateUsersMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateUsersMenuOption, databaseMigrationMenu.getText(), migrateUsersMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateUsers.html", databaseMigrationMenu.getText(), migrateUsersMenuOption.getText(), parentMenu);
        // A JCheckBoxMenuItem flips its own tick before listeners run, so a click on an already
        // ticked item clears it. Each listener calls setState(true) to tick it again, so a ticked
        // item marks a task that has been run at least once in this session.
        migrateUsersMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The new object is not used after construction, so all the work happens inside
                // the MigrateUsers constructor. setState(true) comes after it, so the tick is
                // re-applied only if the constructor returns normally. An exception here is not
                // caught and propagates out of the listener.
                MigrateUsers users = new MigrateUsers();
                // This call runs on the event dispatch thread after the constructor returns. Long
                // work done inside the constructor therefore holds up the UI until it finishes.
                migrateUsersMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migrateSuppliersMenuOption = new JCheckBoxMenuItem("Suppliers", false);
        databaseMigrationMenu.add(migrateSuppliersMenuOption);
        migrateSuppliersMenuOption.setMnemonic('S');
        setMenuItemAccelerator(migrateSuppliersMenuOption, databaseMigrationMenu.getText(), migrateSuppliersMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateSuppliersMenuOption, databaseMigrationMenu.getText(), migrateSuppliersMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateSuppliers.html", databaseMigrationMenu.getText(), migrateSuppliersMenuOption.getText(), parentMenu);
        migrateSuppliersMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // Same pattern as "Users": the result is not kept, an exception is not caught
                // here, and the tick is re-applied only after a normal return.
                MigrateSuppliers suppliers = new MigrateSuppliers();
                migrateSuppliersMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migrateProductsMenuOption = new JCheckBoxMenuItem("Products", false);
        databaseMigrationMenu.add(migrateProductsMenuOption);
        migrateProductsMenuOption.setMnemonic('P');
        setMenuItemAccelerator(migrateProductsMenuOption, databaseMigrationMenu.getText(), migrateProductsMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateProductsMenuOption, databaseMigrationMenu.getText(), migrateProductsMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateProducts.html", databaseMigrationMenu.getText(), migrateProductsMenuOption.getText(), parentMenu);
        migrateProductsMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MigrateProducts products = new MigrateProducts();
                migrateProductsMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migrateBrandOwnersMenuOption = new JCheckBoxMenuItem("Brand owners", false);
        databaseMigrationMenu.add(migrateBrandOwnersMenuOption);
        // 'O' is also used by "Purchase orders".
        migrateBrandOwnersMenuOption.setMnemonic('O');
        setMenuItemAccelerator(migrateBrandOwnersMenuOption, databaseMigrationMenu.getText(), migrateBrandOwnersMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateBrandOwnersMenuOption, databaseMigrationMenu.getText(), migrateBrandOwnersMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateBrandOwners.html", databaseMigrationMenu.getText(), migrateBrandOwnersMenuOption.getText(), parentMenu);
        migrateBrandOwnersMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MigrateBrandOwners brandOwners = new MigrateBrandOwners();
                migrateBrandOwnersMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migrateWarehousesMenuOption = new JCheckBoxMenuItem("Warehouses", false);
        databaseMigrationMenu.add(migrateWarehousesMenuOption);
        migrateWarehousesMenuOption.setMnemonic('W');
        setMenuItemAccelerator(migrateWarehousesMenuOption, databaseMigrationMenu.getText(), migrateWarehousesMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateWarehousesMenuOption, databaseMigrationMenu.getText(), migrateWarehousesMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateWarehouses.html", databaseMigrationMenu.getText(), migrateWarehousesMenuOption.getText(), parentMenu);
        migrateWarehousesMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MigrateWarehouses warehouses = new MigrateWarehouses();
                migrateWarehousesMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migrateCouriersMenuOption = new JCheckBoxMenuItem("Couriers", false);
        databaseMigrationMenu.add(migrateCouriersMenuOption);
        // 'R' is used here because 'C' is taken by "Customers".
        migrateCouriersMenuOption.setMnemonic('R');
        setMenuItemAccelerator(migrateCouriersMenuOption, databaseMigrationMenu.getText(), migrateCouriersMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateCouriersMenuOption, databaseMigrationMenu.getText(), migrateCouriersMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateCouriers.html", databaseMigrationMenu.getText(), migrateCouriersMenuOption.getText(), parentMenu);
        migrateCouriersMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MigrateCouriers couriers = new MigrateCouriers();
                migrateCouriersMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migratePalletServiceCompaniesMenuOption = new JCheckBoxMenuItem("Pallet service companies", false);
        databaseMigrationMenu.add(migratePalletServiceCompaniesMenuOption);
        // 'L' is also used by "Import price list data" and "Customer price lists".
        migratePalletServiceCompaniesMenuOption.setMnemonic('L');
        setMenuItemAccelerator(migratePalletServiceCompaniesMenuOption, databaseMigrationMenu.getText(), migratePalletServiceCompaniesMenuOption.getText(), parentMenu);
        setMenuItemAccess(migratePalletServiceCompaniesMenuOption, databaseMigrationMenu.getText(), migratePalletServiceCompaniesMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigratePalletServiceCompanies.html", databaseMigrationMenu.getText(), migratePalletServiceCompaniesMenuOption.getText(), parentMenu);
        migratePalletServiceCompaniesMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MigratePalletServiceCompanies palletServiceCompanies = new MigratePalletServiceCompanies();
                migratePalletServiceCompaniesMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migrateShippingCompaniesMenuOption = new JCheckBoxMenuItem("Shipping companies", false);
        databaseMigrationMenu.add(migrateShippingCompaniesMenuOption);
        // 'H' is used here because 'S' is already taken by "Suppliers".
        migrateShippingCompaniesMenuOption.setMnemonic('H');
        setMenuItemAccelerator(migrateShippingCompaniesMenuOption, databaseMigrationMenu.getText(), migrateShippingCompaniesMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateShippingCompaniesMenuOption, databaseMigrationMenu.getText(), migrateShippingCompaniesMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateShippingCompanies.html", databaseMigrationMenu.getText(), migrateShippingCompaniesMenuOption.getText(), parentMenu);
        migrateShippingCompaniesMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MigrateShippingCompanies shippingCompanies = new MigrateShippingCompanies();
                migrateShippingCompaniesMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migrateRegionsMenuOption = new JCheckBoxMenuItem("Regions", false);
        databaseMigrationMenu.add(migrateRegionsMenuOption);
        // 'G' is used here because 'R' is taken by "Couriers".
        migrateRegionsMenuOption.setMnemonic('G');
        setMenuItemAccelerator(migrateRegionsMenuOption, databaseMigrationMenu.getText(), migrateRegionsMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateRegionsMenuOption, databaseMigrationMenu.getText(), migrateRegionsMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateRegions.html", databaseMigrationMenu.getText(), migrateRegionsMenuOption.getText(), parentMenu);
        migrateRegionsMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MigrateRegions regions = new MigrateRegions();
                migrateRegionsMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migrateDistributionCostsMenuOption = new JCheckBoxMenuItem("Distribution costs", false);
        databaseMigrationMenu.add(migrateDistributionCostsMenuOption);
        migrateDistributionCostsMenuOption.setMnemonic('D');
        setMenuItemAccelerator(migrateDistributionCostsMenuOption, databaseMigrationMenu.getText(), migrateDistributionCostsMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateDistributionCostsMenuOption, databaseMigrationMenu.getText(), migrateDistributionCostsMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateDistributionCosts.html", databaseMigrationMenu.getText(), migrateDistributionCostsMenuOption.getText(), parentMenu);
        migrateDistributionCostsMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MigrateDistributionCosts distributionCosts = new MigrateDistributionCosts();
                migrateDistributionCostsMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migrateCustomersMenuOption = new JCheckBoxMenuItem("Customers", false);
        databaseMigrationMenu.add(migrateCustomersMenuOption);
        migrateCustomersMenuOption.setMnemonic('C');
        setMenuItemAccelerator(migrateCustomersMenuOption, databaseMigrationMenu.getText(), migrateCustomersMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateCustomersMenuOption, databaseMigrationMenu.getText(), migrateCustomersMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateCustomers.html", databaseMigrationMenu.getText(), migrateCustomersMenuOption.getText(), parentMenu);
        migrateCustomersMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MigrateCustomers customers = new MigrateCustomers();
                migrateCustomersMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migratePurchaseOrdersMenuOption = new JCheckBoxMenuItem("Purchase orders", false);
        databaseMigrationMenu.add(migratePurchaseOrdersMenuOption);
        // 'O' is shared with "Brand owners".
        migratePurchaseOrdersMenuOption.setMnemonic('O');
        setMenuItemAccelerator(migratePurchaseOrdersMenuOption, databaseMigrationMenu.getText(), migratePurchaseOrdersMenuOption.getText(), parentMenu);
        setMenuItemAccess(migratePurchaseOrdersMenuOption, databaseMigrationMenu.getText(), migratePurchaseOrdersMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigratePurchaseOrders.html", databaseMigrationMenu.getText(), migratePurchaseOrdersMenuOption.getText(), parentMenu);
        migratePurchaseOrdersMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MigratePurchaseOrders migratePurchaseOrders = new MigratePurchaseOrders();
                migratePurchaseOrdersMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migrateStockMenuOption = new JCheckBoxMenuItem("Stock", false);
        databaseMigrationMenu.add(migrateStockMenuOption);
        // 'T' is used here because 'S' is already taken by "Suppliers".
        migrateStockMenuOption.setMnemonic('T');
        setMenuItemAccelerator(migrateStockMenuOption, databaseMigrationMenu.getText(), migrateStockMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateStockMenuOption, databaseMigrationMenu.getText(), migrateStockMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateStock.html", databaseMigrationMenu.getText(), migrateStockMenuOption.getText(), parentMenu);
        migrateStockMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MigrateStock migrateStock = new MigrateStock();
                migrateStockMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migrateSalesOrdersMenuOption = new JCheckBoxMenuItem("Sales orders", false);
        databaseMigrationMenu.add(migrateSalesOrdersMenuOption);
        // 'A' is used here because 'S' is already taken by "Suppliers".
        migrateSalesOrdersMenuOption.setMnemonic('A');
        setMenuItemAccelerator(migrateSalesOrdersMenuOption, databaseMigrationMenu.getText(), migrateSalesOrdersMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateSalesOrdersMenuOption, databaseMigrationMenu.getText(), migrateSalesOrdersMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateSalesOrders.html", databaseMigrationMenu.getText(), migrateSalesOrdersMenuOption.getText(), parentMenu);
        migrateSalesOrdersMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MigrateSalesOrders migrateSalesOrders = new MigrateSalesOrders();
                migrateSalesOrdersMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migrateCreditNotesMenuOption = new JCheckBoxMenuItem("Credit notes", false);
        databaseMigrationMenu.add(migrateCreditNotesMenuOption);
        // 'N' is used here because 'C' is taken by "Customers".
        migrateCreditNotesMenuOption.setMnemonic('N');
        setMenuItemAccelerator(migrateCreditNotesMenuOption, databaseMigrationMenu.getText(), migrateCreditNotesMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateCreditNotesMenuOption, databaseMigrationMenu.getText(), migrateCreditNotesMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateCreditNotes.html", databaseMigrationMenu.getText(), migrateCreditNotesMenuOption.getText(), parentMenu);
        migrateCreditNotesMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MigrateCreditNotes migrateCreditNotes = new MigrateCreditNotes();
                migrateCreditNotesMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migrateTransferOrdersMenuOption = new JCheckBoxMenuItem("Transfer orders", false);
        databaseMigrationMenu.add(migrateTransferOrdersMenuOption);
        // 'F' is also used by "Update finished stock items" and "Office purchase orders".
        migrateTransferOrdersMenuOption.setMnemonic('F');
        setMenuItemAccelerator(migrateTransferOrdersMenuOption, databaseMigrationMenu.getText(), migrateTransferOrdersMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateTransferOrdersMenuOption, databaseMigrationMenu.getText(), migrateTransferOrdersMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateTransferOrders.html", databaseMigrationMenu.getText(), migrateTransferOrdersMenuOption.getText(), parentMenu);
        migrateTransferOrdersMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MigrateTransferOrders migrateTransferOrders = new MigrateTransferOrders();
                migrateTransferOrdersMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migrateStockAuditTrailMenuOption = new JCheckBoxMenuItem("Stock audit trail", false);
        databaseMigrationMenu.add(migrateStockAuditTrailMenuOption);
        // 'U' is also the mnemonic of "Users", the first item.
        migrateStockAuditTrailMenuOption.setMnemonic('U');
        setMenuItemAccelerator(migrateStockAuditTrailMenuOption, databaseMigrationMenu.getText(), migrateStockAuditTrailMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateStockAuditTrailMenuOption, databaseMigrationMenu.getText(), migrateStockAuditTrailMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateStockAuditTrail.html", databaseMigrationMenu.getText(), migrateStockAuditTrailMenuOption.getText(), parentMenu);
        migrateStockAuditTrailMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MigrateStockAuditTrail migrateStockAuditTrail = new MigrateStockAuditTrail();
                migrateStockAuditTrailMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migrateUpdateFinishedStockItemsMenuOption = new JCheckBoxMenuItem("Update finished stock items", false);
        databaseMigrationMenu.add(migrateUpdateFinishedStockItemsMenuOption);
        // 'F' is shared with "Transfer orders" and "Office purchase orders".
        migrateUpdateFinishedStockItemsMenuOption.setMnemonic('F');
        setMenuItemAccelerator(migrateUpdateFinishedStockItemsMenuOption, databaseMigrationMenu.getText(), migrateUpdateFinishedStockItemsMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateUpdateFinishedStockItemsMenuOption, databaseMigrationMenu.getText(), migrateUpdateFinishedStockItemsMenuOption.getText(), parentMenu);
        // The help page name does not follow the "Migrate" prefix used by most items. It must
        // match the page as it exists, not the item label.
        setMenuItemHelp("UpdateFinishedStockItems.html", databaseMigrationMenu.getText(), migrateUpdateFinishedStockItemsMenuOption.getText(), parentMenu);
        migrateUpdateFinishedStockItemsMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Unlike most items in this menu, this one catches any exception from the
                // constructor. The message goes into an error dialog owned by Params.frame instead
                // of escaping the event handler.
                try {
                    UpdateFinishedStockItems uFSI = new UpdateFinishedStockItems();
                    // This line is skipped when the constructor throws. After an earlier
                    // successful run, a failed click therefore leaves the item unticked, because
                    // the click itself cleared the tick.
                    migrateUpdateFinishedStockItemsMenuOption.setState(true);
                } catch (Exception ex) {
                    // ex.getMessage() may be null for some exceptions, in which case the dialog
                    // shows no text beyond the "Error" title.
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JCheckBoxMenuItem migrateOfficePurchaseOrdersMenuOption = new JCheckBoxMenuItem("Office purchase orders", false);
        databaseMigrationMenu.add(migrateOfficePurchaseOrdersMenuOption);
        // 'F' is shared with "Transfer orders" and "Update finished stock items".
        migrateOfficePurchaseOrdersMenuOption.setMnemonic('F');
        setMenuItemAccelerator(migrateOfficePurchaseOrdersMenuOption, databaseMigrationMenu.getText(), migrateOfficePurchaseOrdersMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateOfficePurchaseOrdersMenuOption, databaseMigrationMenu.getText(), migrateOfficePurchaseOrdersMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateOfficePurchaseOrders.html", databaseMigrationMenu.getText(), migrateOfficePurchaseOrdersMenuOption.getText(), parentMenu);
        migrateOfficePurchaseOrdersMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MigrateOfficePurchaseOrders migrateOfficePurchaseOrders = new MigrateOfficePurchaseOrders();
                migrateOfficePurchaseOrdersMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migrateImportPriceListDataMenuOption = new JCheckBoxMenuItem("Import price list data", false);
        databaseMigrationMenu.add(migrateImportPriceListDataMenuOption);
        // 'L' is shared with "Pallet service companies" and "Customer price lists".
        migrateImportPriceListDataMenuOption.setMnemonic('L');
        setMenuItemAccelerator(migrateImportPriceListDataMenuOption, databaseMigrationMenu.getText(), migrateImportPriceListDataMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateImportPriceListDataMenuOption, databaseMigrationMenu.getText(), migrateImportPriceListDataMenuOption.getText(), parentMenu);
        // The help page name has no "Migrate" prefix, matching the ImportPriceListData name.
        setMenuItemHelp("ImportPriceListData.html", databaseMigrationMenu.getText(), migrateImportPriceListDataMenuOption.getText(), parentMenu);
        migrateImportPriceListDataMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // This item opens a dialog class rather than a Migrate class. The tick is set once
                // the dialog constructor returns, whatever the user chose in it.
                ImportPriceListDataDialog priceListDialog = new ImportPriceListDataDialog();
                migrateImportPriceListDataMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migrateCustomerPriceListsMenuOption = new JCheckBoxMenuItem("Customer price lists", false);
        databaseMigrationMenu.add(migrateCustomerPriceListsMenuOption);
        // 'L' is shared with "Pallet service companies" and "Import price list data".
        migrateCustomerPriceListsMenuOption.setMnemonic('L');
        setMenuItemAccelerator(migrateCustomerPriceListsMenuOption, databaseMigrationMenu.getText(), migrateCustomerPriceListsMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateCustomerPriceListsMenuOption, databaseMigrationMenu.getText(), migrateCustomerPriceListsMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateCustomerPriceLists.html", databaseMigrationMenu.getText(), migrateCustomerPriceListsMenuOption.getText(), parentMenu);
        migrateCustomerPriceListsMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MigrateCustomerPriceLists customerPriceLists = new MigrateCustomerPriceLists();
                migrateCustomerPriceListsMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migrateDirectCustomerTypesMenuOption = new JCheckBoxMenuItem("Direct customer types", false);
        databaseMigrationMenu.add(migrateDirectCustomerTypesMenuOption);
        // 'D' is also used by "Distribution costs" and "Customer created dates".
        migrateDirectCustomerTypesMenuOption.setMnemonic('D');
        setMenuItemAccelerator(migrateDirectCustomerTypesMenuOption, databaseMigrationMenu.getText(), migrateDirectCustomerTypesMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateDirectCustomerTypesMenuOption, databaseMigrationMenu.getText(), migrateDirectCustomerTypesMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateDirectCustomerTypes.html", databaseMigrationMenu.getText(), migrateDirectCustomerTypesMenuOption.getText(), parentMenu);
        migrateDirectCustomerTypesMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MigrateDirectCustomerTypes directCustomerTypes = new MigrateDirectCustomerTypes();
                migrateDirectCustomerTypesMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migrateParametersMenuOption = new JCheckBoxMenuItem("Parameters", false);
        databaseMigrationMenu.add(migrateParametersMenuOption);
        // 'P' is also used by "Products" and "Import parent customers".
        migrateParametersMenuOption.setMnemonic('P');
        setMenuItemAccelerator(migrateParametersMenuOption, databaseMigrationMenu.getText(), migrateParametersMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateParametersMenuOption, databaseMigrationMenu.getText(), migrateParametersMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateParameters.html", databaseMigrationMenu.getText(), migrateParametersMenuOption.getText(), parentMenu);
        migrateParametersMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MigrateParameters parameters = new MigrateParameters();
                migrateParametersMenuOption.setState(true);
            }
        });

        JCheckBoxMenuItem migrateUpdateZeroBottleStockItemsMenuOption = new JCheckBoxMenuItem("Update zero bottle stock items", false);
        databaseMigrationMenu.add(migrateUpdateZeroBottleStockItemsMenuOption);
        migrateUpdateZeroBottleStockItemsMenuOption.setMnemonic('Z');
        setMenuItemAccelerator(migrateUpdateZeroBottleStockItemsMenuOption, databaseMigrationMenu.getText(), migrateUpdateZeroBottleStockItemsMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateUpdateZeroBottleStockItemsMenuOption, databaseMigrationMenu.getText(), migrateUpdateZeroBottleStockItemsMenuOption.getText(), parentMenu);
        // The help page name has no "Migrate" prefix, matching the class
        // UpdateZeroBottleStockItems.
        setMenuItemHelp("UpdateZeroBottleStockItems.html", databaseMigrationMenu.getText(), migrateUpdateZeroBottleStockItemsMenuOption.getText(), parentMenu);
        migrateUpdateZeroBottleStockItemsMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The constructor is wrapped in the same way as "Update finished stock items": a
                // failure becomes an error dialog, and the tick is re-applied only on success.
                try {
                    UpdateZeroBottleStockItems uZBSI = new UpdateZeroBottleStockItems();
                    migrateUpdateZeroBottleStockItemsMenuOption.setState(true);
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JCheckBoxMenuItem migrateImportParentCustomersMenuOption = new JCheckBoxMenuItem("Import parent customers", false);
        databaseMigrationMenu.add(migrateImportParentCustomersMenuOption);
        // 'P' is shared with "Products" and "Parameters".
        migrateImportParentCustomersMenuOption.setMnemonic('P');
        setMenuItemAccelerator(migrateImportParentCustomersMenuOption, databaseMigrationMenu.getText(), migrateImportParentCustomersMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateImportParentCustomersMenuOption, databaseMigrationMenu.getText(), migrateImportParentCustomersMenuOption.getText(), parentMenu);
        // The help page name has no "Migrate" prefix, matching the class ImportParentCustomers.
        setMenuItemHelp("ImportParentCustomers.html", databaseMigrationMenu.getText(), migrateImportParentCustomersMenuOption.getText(), parentMenu);
        migrateImportParentCustomersMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The constructor is guarded as above. A failure shows an error dialog parented to
                // Params.frame and does not re-apply the tick.
                try {
                    ImportParentCustomers iPARCs = new ImportParentCustomers();
                    migrateImportParentCustomersMenuOption.setState(true);
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JCheckBoxMenuItem migrateCustomerCreatedDatesMenuOption = new JCheckBoxMenuItem("Customer created dates", false);
        databaseMigrationMenu.add(migrateCustomerCreatedDatesMenuOption);
        // 'D' is shared with "Distribution costs" and "Direct customer types".
        migrateCustomerCreatedDatesMenuOption.setMnemonic('D');
        setMenuItemAccelerator(migrateCustomerCreatedDatesMenuOption, databaseMigrationMenu.getText(), migrateCustomerCreatedDatesMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateCustomerCreatedDatesMenuOption, databaseMigrationMenu.getText(), migrateCustomerCreatedDatesMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateCustomerCreatedDates.html", databaseMigrationMenu.getText(), migrateCustomerCreatedDatesMenuOption.getText(), parentMenu);
        migrateCustomerCreatedDatesMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MigrateCustomerCreatedDates customerCreatedDates = new MigrateCustomerCreatedDates();
                migrateCustomerCreatedDatesMenuOption.setState(true);
            }
        });

         JCheckBoxMenuItem migrateSalesOrderAnomaliesMenuOption = new JCheckBoxMenuItem("Sales order anomalies", false);
        databaseMigrationMenu.add(migrateSalesOrderAnomaliesMenuOption);
        // 'S' is also used by "Suppliers" and "Purchase order anomalies".
        migrateSalesOrderAnomaliesMenuOption.setMnemonic('S');
        setMenuItemAccelerator(migrateSalesOrderAnomaliesMenuOption, databaseMigrationMenu.getText(), migrateSalesOrderAnomaliesMenuOption.getText(), parentMenu);
        setMenuItemAccess(migrateSalesOrderAnomaliesMenuOption, databaseMigrationMenu.getText(), migrateSalesOrderAnomaliesMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigrateSalesOrderAnomalies.html", databaseMigrationMenu.getText(), migrateSalesOrderAnomaliesMenuOption.getText(), parentMenu);
        migrateSalesOrderAnomaliesMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MigrateSalesOrderAnomalies salesOrderAnomalies = new MigrateSalesOrderAnomalies();
                migrateSalesOrderAnomaliesMenuOption.setState(true);
            }
        });
        
      JCheckBoxMenuItem migratePurchaseOrderAnomaliesMenuOption = new JCheckBoxMenuItem("Purchase order anomalies", false);
        databaseMigrationMenu.add(migratePurchaseOrderAnomaliesMenuOption);
        // 'S' is shared with "Suppliers" and "Sales order anomalies".
        migratePurchaseOrderAnomaliesMenuOption.setMnemonic('S');
        setMenuItemAccelerator(migratePurchaseOrderAnomaliesMenuOption, databaseMigrationMenu.getText(), migratePurchaseOrderAnomaliesMenuOption.getText(), parentMenu);
        setMenuItemAccess(migratePurchaseOrderAnomaliesMenuOption, databaseMigrationMenu.getText(), migratePurchaseOrderAnomaliesMenuOption.getText(), parentMenu);
        setMenuItemHelp("MigratePurchaseOrderAnomalies.html", databaseMigrationMenu.getText(), migratePurchaseOrderAnomaliesMenuOption.getText(), parentMenu);
        migratePurchaseOrderAnomaliesMenuOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                MigratePurchaseOrderAnomalies purchaseOrderAnomalies = new MigratePurchaseOrderAnomalies();
                migratePurchaseOrderAnomaliesMenuOption.setState(true);
            }
        });

        // Items appear in the order they were added above. Every item starts unticked each time
        // this method builds a new menu, because no tick state is carried over from earlier menus.
        return databaseMigrationMenu;
    }
}
