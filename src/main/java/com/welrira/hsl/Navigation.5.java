package com.welrira.hsl;
import com.welrira.utils.ClearAllAction;
import com.welrira.utils.CopyAction;
import com.welrira.utils.CutAction;
import com.welrira.utils.PasteAction;
import com.welrira.utils.SelectAllAction;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

public class Navigation {
    public AbstractAction addAction;
    public AbstractAction deleteAction;
    public ClearAllAction clearAllAction;
    public SelectAllAction selectAllAction;
    public CutAction cutAction;
    public CopyAction copyAction;
    public PasteAction pasteAction;

    public JCheckBoxMenuItem securityEnabledMenuOption = new JCheckBoxMenuItem("Enable security", false);

    /**
     * Builds the Import data submenu. Each item builds its import object on click and discards the
     * reference, so any work must happen in that object's constructor. parentMenu is the text of
     * the enclosing menu and is passed on to the accelerator, access and help lookups.
     */
    private JMenu createImportDataMenu(String parentMenu) {
        JMenuItem menuItem = null;
        JMenu importDataMenu = new JMenu("Import data");
        importDataMenu.setMnemonic('I');

        menuItem = importDataMenu.add("Customer brands stocked");
        menuItem.setMnemonic('B');
        // The three set calls take the submenu text, the item text and the parent menu text, so
        // the same item name under different menus is kept apart. The item text must not change
        // after this point.
        setMenuItemAccelerator(menuItem, importDataMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemAccess(menuItem, importDataMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemHelp("ImportBrandsStocked.html", importDataMenu.getText(), menuItem.getText(), parentMenu);
        menuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                ImportBrandsStocked importBrandsStocked = new ImportBrandsStocked();
            }
        });

        menuItem = importDataMenu.add("POS products");
        menuItem.setMnemonic('O');
        setMenuItemAccelerator(menuItem, importDataMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemAccess(menuItem, importDataMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemHelp("ImportPOSProducts.html", importDataMenu.getText(), menuItem.getText(), parentMenu);
        menuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                ImportPOSProducts importPOSProducts = new ImportPOSProducts();
            }
        });

        menuItem = importDataMenu.add("Customer price list");
        menuItem.setMnemonic('P');
        setMenuItemAccelerator(menuItem, importDataMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemAccess(menuItem, importDataMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemHelp("ImportCustomerPriceList.html", importDataMenu.getText(), menuItem.getText(), parentMenu);
        menuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                ImportCustomerPriceList importCustomerPriceList = new ImportCustomerPriceList();
            }
        });

        menuItem = importDataMenu.add("Full product details");
        menuItem.setMnemonic('F');
        setMenuItemAccelerator(menuItem, importDataMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemAccess(menuItem, importDataMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemHelp("ImportFullProductDetails.html", importDataMenu.getText(), menuItem.getText(), parentMenu);
        menuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                ImportFullProductDetails importFullProductDetails = new ImportFullProductDetails();
            }
        });

        menuItem = importDataMenu.add("Product price build details");
        menuItem.setMnemonic('L');
        setMenuItemAccelerator(menuItem, importDataMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemAccess(menuItem, importDataMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemHelp("ImportProductPriceBuildDetails.html", importDataMenu.getText(), menuItem.getText(),
                parentMenu);
        menuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                ImportProductPriceBuildFromExcel importProductPriceBuildDetails = new ImportProductPriceBuildFromExcel();
            }
        });

        menuItem = importDataMenu.add("Distribution tariffs");
        menuItem.setMnemonic('T');
        setMenuItemAccelerator(menuItem, importDataMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemAccess(menuItem, importDataMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemHelp("ImportDistributionTariffs.html", importDataMenu.getText(), menuItem.getText(), parentMenu);
        menuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                ImportDistributionTariffs importDistributionTariffs = new ImportDistributionTariffs();
            }
        });

        menuItem = importDataMenu.add("Distribution band rate cost");
        menuItem.setMnemonic('C');
        setMenuItemAccelerator(menuItem, importDataMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemAccess(menuItem, importDataMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemHelp("ImportDistributionBandRateCost.html", importDataMenu.getText(), menuItem.getText(),
                parentMenu);
        menuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                ImportDistributionBandRateCost importDistributionBandRateCost = new ImportDistributionBandRateCost();
            }
        });

        return importDataMenu;
    }

    /**
     * The Utilities items wrap construction in try/catch so any exception from the update shows in
     * an error dialog rather than escaping the event thread. The Import items have no such guard.
     */
    private JMenu createUtilitiesMenu(String parentMenu) {
        JMenuItem menuItem = null;
        JMenu utilitiesMenu = new JMenu("Utilities");
        utilitiesMenu.setMnemonic('U');

        menuItem = utilitiesMenu.add("Update product report costs");
        menuItem.setMnemonic('C');
        setMenuItemAccelerator(menuItem, utilitiesMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemAccess(menuItem, utilitiesMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemHelp("UpdateProductReportCosts.html", utilitiesMenu.getText(), menuItem.getText(), parentMenu);
        menuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                try {
                    UpdateProductReportCosts updateProductCosts = new UpdateProductReportCosts();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        menuItem = utilitiesMenu.add("Update sales transaction details");
        menuItem.setMnemonic('S');
        setMenuItemAccelerator(menuItem, utilitiesMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemAccess(menuItem, utilitiesMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemHelp("UpdateSalesTransactionDetails.html", utilitiesMenu.getText(), menuItem.getText(), parentMenu);
        menuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                try {
                    UpdateSalesTrasactionDetails updateSalesTransactionDetails = new UpdateSalesTrasactionDetails();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        return utilitiesMenu;
    }

    private JMenu createEditMenu() {
        JMenuItem menuItem = null;
        JMenu editMenu = new JMenu("Edit");
        editMenu.setMnemonic('E');
        editMenu.setIcon(Images.editMenuIcon);

        // addAction, deleteAction and the clipboard actions must be assigned before createEditMenu
        // runs; this method reads the fields as they stand at build time and later assignments do
        // not reach the menu.
        menuItem = editMenu.add(addAction);
        menuItem.setMnemonic('D');
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK));

        menuItem = editMenu.add(deleteAction);
        menuItem.setMnemonic('E');
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK));

        editMenu.add(new JSeparator());

        menuItem = editMenu.add(clearAllAction);
        menuItem.setMnemonic('L');

        menuItem = editMenu.add(selectAllAction);
        menuItem.setMnemonic('A');

        editMenu.add(new JSeparator());

        menuItem = editMenu.add(cutAction);
        menuItem.setMnemonic('T');

        menuItem = editMenu.add(copyAction);
        menuItem.setMnemonic('C');

        menuItem = editMenu.add(pasteAction);
        menuItem.setMnemonic('P');

        editMenu.add(new JSeparator());

        // Menu shortcuts, and Change password below, get an accelerator and help but no
        // setMenuItemAccess call, so they are not governed by menu access the way the Setup and
        // Import items are.
        menuItem = editMenu.add("Menu shortcuts");
        menuItem.setMnemonic('M');
        setMenuItemAccelerator(menuItem, editMenu.getText(), menuItem.getText(), null);
        // Help for screens reached through navigateTo is looked up by screen name through
        // getScreenHelpURL, while dialog-based items name their help file directly.
        setMenuItemHelp(getScreenHelpURL("Menu Accelerators"), editMenu.getText(), menuItem.getText(), null);
        menuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                navigateTo("Menu Accelerators", true);
            }
        });

        // Change password is only offered while security is on and the user is not SYSTEM. The
        // test runs once, when the menu is built, so toggling security later does not add or
        // remove this item until the Edit menu is built again. Params.userID must be non-null
        // here, or this throws.
        if (Params.securityEnabled && !Params.userID.equals("SYSTEM")) {
            menuItem = editMenu.add("Change password");
            menuItem.setMnemonic('P');
            setMenuItemAccelerator(menuItem, editMenu.getText(), menuItem.getText(), null);
            setMenuItemHelp("ChangePassword.html", editMenu.getText(), menuItem.getText(), null);
            menuItem.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    changePassword();
                }
            });
        }

        return editMenu;
    }

    private JMenu createViewMenu() {
        JMenuItem menuItem = null;
        JMenu viewMenu = new JMenu("View");
        viewMenu.setMnemonic('V');
        viewMenu.setIcon(Images.viewMenuIcon);

        // Refresh only repaints the main frame; it does not reload any data from the database.
        menuItem = viewMenu.add("Refresh");
        menuItem.setMnemonic('F');
        menuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                Params.frame.repaint();
            }
        });

        return viewMenu;
    }

    private JMenu createSetupMenu() {
        JMenuItem menuItem = null;
        JMenu setupMenu = new JMenu("Setup");
        // Setup and Utilities both use mnemonic 'U'; Swing moves between menus that share a
        // mnemonic rather than opening one directly.
        setupMenu.setMnemonic('U');
        setupMenu.setIcon(Images.setupMenuIcon);

        // Submenus are built with this menu's text as parentMenu, so their items are keyed under
        // Setup.
        menuItem = setupMenu.add(createSecurityMenu(setupMenu.getText()));

        setupMenu.add(new JSeparator());

        // Top-level Setup items pass null as parentMenu, because Setup itself has no enclosing
        // menu.
        menuItem = setupMenu.add("System configuration");
        menuItem.setMnemonic('F');
        setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
        setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
        setMenuItemHelp(getScreenHelpURL("Parameter Details"), setupMenu.getText(), menuItem.getText(), null);
        menuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                navigateTo("Parameter Details", true);
            }
        });

        menuItem = setupMenu.add("Parameters");
        menuItem.setMnemonic('P');
        setMenuItemAccelerator(menuItem, setupMenu.getText(), menuItem.getText(), null);
        setMenuItemAccess(menuItem, setupMenu.getText(), menuItem.getText(), null);
        setMenuItemHelp(getScreenHelpURL("Parameters"), setupMenu.getText(), menuItem.getText(), null);
        menuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                navigateTo("Parameters", true);
            }
        });

        setupMenu.add(new JSeparator());

        menuItem = setupMenu.add(createSetupGeneralMenu(setupMenu.getText()));

        menuItem = setupMenu.add(createSetupProductsAndStockMenu(setupMenu.getText()));

        menuItem = setupMenu.add(createSetupPOSAndOfficeMenu(setupMenu.getText()));

        menuItem = setupMenu.add(createSetupCustomerMenu(setupMenu.getText()));

        menuItem = setupMenu.add(createSetupSalesOrdersAndCreditsMenu(setupMenu.getText()));

        return setupMenu;
    }

    /**
     * Builds Security under Setup. Screen items open with navigateTo(..., true), the same call
     * used by the other screens in this class.
     */
    private JMenu createSecurityMenu(String parentMenu) {
        JMenuItem menuItem = null;
        JMenu securityMenu = new JMenu("Security");
        securityMenu.setMnemonic('S');

        // The checkbox is a single field shared across calls, so its state is refreshed from
        // Params each time the Security menu is built. Each build also adds one more action
        // listener to that same checkbox, so building this menu twice makes one click run the
        // check twice.
        securityEnabledMenuOption.setState(Params.securityEnabled);
        securityMenu.add(securityEnabledMenuOption);
        setMenuItemAccelerator(securityEnabledMenuOption, securityMenu.getText(), securityEnabledMenuOption.getText(),
                parentMenu);
        setMenuItemAccess(securityEnabledMenuOption, securityMenu.getText(), securityEnabledMenuOption.getText(),
                parentMenu);
        setMenuItemHelp("EnableSecurity.html", securityMenu.getText(), securityEnabledMenuOption.getText(), parentMenu);
        securityEnabledMenuOption.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // Security can only be switched on once at least one user exists
                if (securityEnabledMenuOption.getState()) {
                    boolean usersExist = false;
                    String users = " select 0 from\t tblUser";
                    try {
                        ResultSet resultSet = Params.db_statement.executeQuery(users);
                        if (resultSet.next()) {
                            usersExist = true;
                        }
                        resultSet.close();
                    } catch (SQLException ex) {
                        JOptionPane.showMessageDialog(Params.frame, ex.getMessage() + " ["
                                + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error",
                                JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    if (!usersExist) {
                        JOptionPane.showMessageDialog(Params.frame, "No users have been setup", "Error", JOptionPane.ERROR_MESSAGE);
                        // Swing ticks the checkbox before this listener runs, so the tick is
                        // undone here to keep the menu state matching Params when no user exists.
                        securityEnabledMenuOption.setState(false);
                        return;
                    }
                }
                // Reached when switching off, or when switching on and at least one user exists.
                // If this throws, the checkbox keeps its new state even though the setting was not
                // saved.
                try {
                    Params.setSecurityEnabled(securityEnabledMenuOption.getState());
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        menuItem = securityMenu.add("User types");
        menuItem.setMnemonic('T');
        setMenuItemAccelerator(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemAccess(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemHelp(getScreenHelpURL("User Types"), securityMenu.getText(), menuItem.getText(), parentMenu);
        menuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                navigateTo("User Types", true);
            }
        });

        menuItem = securityMenu.add("System users");
        menuItem.setMnemonic('U');
        setMenuItemAccelerator(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemAccess(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemHelp(getScreenHelpURL("User Details"), securityMenu.getText(), menuItem.getText(), parentMenu);
        menuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                navigateTo("User Details", true);
            }
        });

        menuItem = securityMenu.add("Menu access");
        menuItem.setMnemonic('A');
        setMenuItemAccelerator(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemAccess(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemHelp(getScreenHelpURL("Menu Access"), securityMenu.getText(), menuItem.getText(), parentMenu);
        menuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                navigateTo("Menu Access", true);
            }
        });

        securityMenu.add(new JSeparator());

        menuItem = securityMenu.add("Logged on users");
        menuItem.setMnemonic('L');
        setMenuItemAccelerator(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemAccess(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemHelp(getScreenHelpURL("Logged On Users"), securityMenu.getText(), menuItem.getText(), parentMenu);
        menuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                navigateTo("Logged On Users", true);
            }
        });

        menuItem = securityMenu.add("User activity");
        menuItem.setMnemonic('Y');
        setMenuItemAccelerator(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemAccess(menuItem, securityMenu.getText(), menuItem.getText(), parentMenu);
        setMenuItemHelp(getScreenHelpURL("User Activity"), securityMenu.getText(), menuItem.getText(), parentMenu);
        menuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                navigateTo("User Activity", true);
            }
        });

        return securityMenu;
    }

}
