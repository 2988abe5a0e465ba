package com.welrira.hsl;
import com.welrira.utils.ClearAllAction;
import com.welrira.utils.CopyAction;
import com.welrira.utils.CutAction;
import com.welrira.utils.PasteAction;
import com.welrira.utils.SelectAllAction;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

/**
 * Builds the application's shared actions and its menu bar; the public action fields let other
 * code reach the same action objects the menus use.
 */
public class Navigation
{
    private JMenuBar menuBar = null;

    private String thisScreen;

    public AbstractAction closeAction;
    public AbstractAction clearAction;
    public AbstractAction clearFilterAction;
    public AbstractAction findAction;
    public AbstractAction saveAction;
    public AbstractAction printAction;
    public AbstractAction printPreviewAction;
    public AbstractAction addAction;
    public AbstractAction deleteAction;
    public AbstractAction helpContentsAction;
    public AbstractAction screenHelpAction;

    public AbstractAction exportToExcelAction;

    public AbstractAction chartAction;
    public AbstractAction emailAction;

    public AbstractAction raisePurchaseOrderAction;
    public AbstractAction raisePOSPurchaseOrderAction;
    public AbstractAction raiseRawMaterialPurchaseOrderAction;
    public AbstractAction raiseOfficePurchaseOrderAction;
    public AbstractAction raiseSalesOrderAction;
    public AbstractAction raiseBreakerSalesOrderAction;
    public AbstractAction raisePOSOrderAction;

    public ClearAllAction clearAllAction;
    public SelectAllAction selectAllAction;
    public CutAction cutAction;
    public CopyAction copyAction;
    public PasteAction pasteAction;

    /**
     * Collections stay null until createMenuBar runs, which replaces them with new, empty vectors
     * each time it is called.
     */
    public Vector<Object> configurableAcceleratorMenuItems = null;
    public Vector<Vector> configurableAccessMenuItems = null;
    public Vector<MenuItemHelpTopic> menuItemHelpTopics = null;

    /**
     * Each action only forwards to an action method; the text given here becomes the label of any
     * menu item made from the action.
     */
    private void createActions()
    {
        closeAction	        = new AbstractAction("Close",Images.closeIcon)
				{
                    public void actionPerformed(ActionEvent e)
                    {
                        actionClose();
                    }
                };

        clearAction	        = new AbstractAction("Clear",Images.clearIcon)
                                {
                                    public void actionPerformed(ActionEvent e)
                                    {
                                        actionClear(true);
                                    }
                                };

        clearFilterAction	= new AbstractAction("Clear filter",Images.clearFilterIcon)
				{
                    public void actionPerformed(ActionEvent e)
                    {
                        actionClearFilter();
                    }
                };

        findAction	        = new AbstractAction("Find",Images.findIcon)
				{
                    public void actionPerformed(ActionEvent e)
                    {
                        actionFind();
                    }
                };

        saveAction     	        = new AbstractAction("Save",Images.saveIcon)
				{
                    public void actionPerformed(ActionEvent e)
                    {
                        actionSave();
                    }
                };

        printAction 	        = new AbstractAction("Print",Images.printIcon)
				{
                    public void actionPerformed(ActionEvent e)
                    {
                        actionPrint();
                    }
                };

        printPreviewAction	= new AbstractAction("Print preview",Images.previewIcon)
                                {
                                    public void actionPerformed(ActionEvent e)
                                    {
                                        actionPrintPreview();
                                    }
                                };

        addAction	        = new AbstractAction("Add record",Images.addIcon)
				{
                    public void actionPerformed(ActionEvent e)
                    {
                        actionAdd();
                    }
                };

        deleteAction	        = new AbstractAction("Delete record",Images.deleteIcon)
				{
                                    public void actionPerformed(ActionEvent e)
                                    {
                                        actionDelete();
                                    }
                                };

        helpContentsAction	= new AbstractAction("Help topics",Images.helpContentsIcon)
				{
                    public void actionPerformed(ActionEvent e)
                    {
                        actionHelp("Contents");
                    }
                };
        // thisScreen is read when the action fires, not when the action is made, so help always
        // opens for the screen that is current at click time.
        screenHelpAction	= new AbstractAction("Help using this screen",Images.screenHelpIcon)
				{
                    public void actionPerformed(ActionEvent e)
                    {
                        actionHelp(thisScreen);
                    }
                };

        exportToExcelAction  = new AbstractAction("Export to Excel",Images.excelIcon)
				{
                    public void actionPerformed(ActionEvent e)
                    {
                        actionExportToExcel();
                    }
                };

        chartAction  = new AbstractAction("Chart",Images.chartIcon)
				{
                    public void actionPerformed(ActionEvent e)
                    {
                        actionChart();
                    }
                };

        emailAction  = new AbstractAction("Email",Images.emailIcon)
				{
                    public void actionPerformed(ActionEvent e)
                    {
                        actionEmail();
                    }
                };

        // All seven order actions share raiseOrderIcon, so their text labels are all that tells
        // them apart.
        raisePurchaseOrderAction = new AbstractAction("Product PO",Images.raiseOrderIcon)
                                   {
                                       public void actionPerformed(ActionEvent e)
                                       {
                                           actionRaisePurchaseOrder();
                                       }
                                   };

        raisePOSPurchaseOrderAction = new AbstractAction("POS PO",Images.raiseOrderIcon)
                                   {
                                       public void actionPerformed(ActionEvent e)
                                       {
                                           actionRaisePOSPurchaseOrder();
                                       }
                                   };

        raiseRawMaterialPurchaseOrderAction = new AbstractAction("Material PO",Images.raiseOrderIcon)
                                   {
                                       public void actionPerformed(ActionEvent e)
                                       {
                                           actionRaiseRawMaterialPurchaseOrder();
                                       }
                                   };

        raiseOfficePurchaseOrderAction = new AbstractAction("Office PO",Images.raiseOrderIcon)
                                   {
                                       public void actionPerformed(ActionEvent e)
                                       {
                                           actionRaiseOfficePurchaseOrder();
                                       }
                                   };

        raiseSalesOrderAction = new AbstractAction("SO",Images.raiseOrderIcon)
                                   {
                                       public void actionPerformed(ActionEvent e)
                                       {
                                           actionRaiseSalesOrder();
                                       }
                                   };

        raiseBreakerSalesOrderAction = new AbstractAction("Breaker SO",Images.raiseOrderIcon)
                                   {
                                       public void actionPerformed(ActionEvent e)
                                       {
                                           actionRaiseBreakerSalesOrder();
                                       }
                                   };

        raisePOSOrderAction = new AbstractAction("POS",Images.raiseOrderIcon)
                                   {
                                       public void actionPerformed(ActionEvent e)
                                       {
                                           actionRaisePOSOrder();
                                       }
                                   };

        // Cut, copy, paste, clear all and select all come from shared classes and do not call
        // methods of this class.
        cutAction	                = new CutAction(Images.cutIcon);
        copyAction	                = new CopyAction(Images.copyIcon);
        pasteAction	                = new PasteAction(Images.pasteIcon);
        clearAllAction	            = new ClearAllAction();
        selectAllAction	            = new SelectAllAction();
    }

    /**
     * Builds every menu and sets it on the new bar; each call replaces the previous bar and resets
     * the three configurable lists.
     */
    public void createMenuBar()
    {
        JMenuItem menuItem = null;

        // Both vectors are created before the Params setup calls, so anything those calls add to
        // them lands in fresh lists; calling createMenuBar again discards whatever an earlier
        // build collected.
        configurableAcceleratorMenuItems = new Vector<Object>();
        Params.setupMenuItemAccelerators();

        configurableAccessMenuItems = new Vector<Vector>();
        Params.setupMenuItemAccess();

        // Help topics are reset on every rebuild; setMenuItemHelp calls made while the menus below
        // are created fill this list, so it must exist before any create*Menu call runs.
        menuItemHelpTopics = new Vector<MenuItemHelpTopic>();

        menuBar = new JMenuBar();

        // Every submenu is built before any is added to the bar, so the background colour below
        // can be applied to each one before it is shown.
        JMenu   fileMenu          = createFileMenu();
        JMenu   editMenu          = createEditMenu();
        JMenu   viewMenu          = createViewMenu();
        JMenu   setupMenu         = createSetupMenu();
        JMenu   budgetMenu        = createBudgetMenu();
        JMenu   suppliersMenu     = createSuppliersMenu();
        JMenu   transportMenu     = createTransportMenu();
        JMenu   warehouseMenu     = createWarehouseMenu();
        JMenu   customersMenu     = createCustomersMenu();
        JMenu   posMenu           = createPOSMenu();
        JMenu   reportsMenu       = createReportsMenu();
        JMenu   tasksMenu         = createTasksMenu();
        JMenu   helpMenu          = createHelpMenu();

        // The menu colours are copied from a plain JPanel only when opSystem is 5 and
        // applicationLF is 1; in every other case the menus keep the colours their look and feel
        // gives them.
        if ((Params.opSystem == 5) && (Params.applicationLF == 1))
        {
            // ensure background colours are the same for in-built menubars
            Color   menuColour = (new JPanel()).getBackground();

            menuBar.setBackground(menuColour);
            fileMenu.setBackground(menuColour);
            editMenu.setBackground(menuColour);
            viewMenu.setBackground(menuColour);
            setupMenu.setBackground(menuColour);
            budgetMenu.setBackground(menuColour);
            suppliersMenu.setBackground(menuColour);
            transportMenu.setBackground(menuColour);
            warehouseMenu.setBackground(menuColour);
            customersMenu.setBackground(menuColour);
            posMenu.setBackground(menuColour);
            reportsMenu.setBackground(menuColour);
            tasksMenu.setBackground(menuColour);
            helpMenu.setBackground(menuColour);
        }

        // The order of these add calls is the left-to-right order of the menus on the bar.
        menuBar.add(fileMenu);
	menuBar.add(editMenu);
	menuBar.add(viewMenu);
        menuBar.add(setupMenu);
        menuBar.add(budgetMenu);
        menuBar.add(suppliersMenu);
        menuBar.add(transportMenu);
        menuBar.add(warehouseMenu);
        menuBar.add(customersMenu);
        menuBar.add(posMenu);
        menuBar.add(reportsMenu);
        menuBar.add(tasksMenu);
        menuBar.add(helpMenu);
    }

    /**
     * File menu items keep fixed accelerators; unlike the Database submenu, none of them go
     * through setMenuItemAccelerator, setMenuItemAccess or setMenuItemHelp.
     */
    private JMenu createFileMenu()
    {
        JMenuItem	menuItem	= null;

        JMenu	fileMenu = new JMenu("File");
        fileMenu.setMnemonic('F');
        fileMenu.setIcon(Images.fileMenuIcon);

        // Adding an action to a JMenu returns the new JMenuItem, so the mnemonic and accelerator
        // are set on the item while the action keeps its own text and icon.
        menuItem = fileMenu.add(clearAction);
        menuItem.setMnemonic('L');
	menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L,ActionEvent.CTRL_MASK));

	menuItem = fileMenu.add(clearFilterAction);
        menuItem.setMnemonic('T');
	menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T,ActionEvent.CTRL_MASK));

	menuItem = fileMenu.add(findAction);
        // The F mnemonic here is on an item inside the File menu, whose own mnemonic is also F;
        // the two apply at different levels and do not clash.
        menuItem.setMnemonic('F');
	menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,ActionEvent.CTRL_MASK));

	menuItem = fileMenu.add(closeAction);
        menuItem.setMnemonic('C');
	// Close uses Shift+Escape instead of a Ctrl key.
	menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,ActionEvent.SHIFT_MASK));

        fileMenu.add(new JSeparator());

	menuItem = fileMenu.add(saveAction);
        menuItem.setMnemonic('S');
	menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,ActionEvent.CTRL_MASK));

	menuItem = fileMenu.add(printAction);
        menuItem.setMnemonic('P');
	menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,ActionEvent.CTRL_MASK));

	menuItem = fileMenu.add(printPreviewAction);
        menuItem.setMnemonic('W');
	menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W,ActionEvent.CTRL_MASK));

        fileMenu.add(new JSeparator());

        // The File menu text is passed down so that the settings of the Database items can be
        // keyed by their full menu path.
        menuItem = fileMenu.add(createDatabaseMenu(fileMenu.getText()));
        menuItem.setIcon(Images.databaseIcon);

        fileMenu.add(new JSeparator());

	// Exit is a plain text item with its own listener instead of an action, so it has no icon and
	// nothing outside this method can reach it.
	menuItem = fileMenu.add("Exit");
        menuItem.setMnemonic('X');
	menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4,ActionEvent.ALT_MASK));
        menuItem.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        AppExit();
                    }
                });

        return fileMenu;
    }
    
    /**
     * parentMenu is the text of the menu that holds this submenu; each item registers with its own
     * text, the text of this menu and that parent, to look up its accelerator, access and help
     * page.
     */
    private JMenu createDatabaseMenu(String parentMenu)
    {
        JMenuItem   menuItem  = null;

	JMenu	databaseMenu = new JMenu("Database");
        databaseMenu.setMnemonic('D');

        menuItem = databaseMenu.add("Export database");
        menuItem.setMnemonic('E');
        // This call runs after the mnemonic and text are set, because the item's text is part of
        // its lookup key; renaming an item changes that key.
        setMenuItemAccelerator(menuItem,databaseMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,databaseMenu.getText(),menuItem.getText(),parentMenu);
        // The help file name is registered along with the menu path of the item.
        setMenuItemHelp("ExportDatabase.html",databaseMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // A new dialog is made on each click; nothing keeps a reference to it here.
                new ExportDatabaseDialog();
            }
        });

        menuItem = databaseMenu.add("Import database");
        menuItem.setMnemonic('I');
        setMenuItemAccelerator(menuItem,databaseMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,databaseMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemHelp("ImportDatabase.html",databaseMenu.getText(),menuItem.getText(),parentMenu);
        menuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                new ImportDatabaseDialog();
            }
        });

        databaseMenu.add(new JSeparator());

        menuItem = databaseMenu.add("Clear down database");
        menuItem.setMnemonic('C');
        setMenuItemAccelerator(menuItem,databaseMenu.getText(),menuItem.getText(),parentMenu);
        setMenuItemAccess(menuItem,databaseMenu.getText(),menuItem.getText(),parentMenu);
	setMenuItemHelp("DeleteDatabase.html",databaseMenu.getText(),menuItem.getText(),parentMenu);
	menuItem.addActionListener(new ActionListener()
		{
                    public void actionPerformed(ActionEvent e)
                    {
                        new DeleteDatabaseDialog();
                    }
		});

        databaseMenu.add(new JSeparator());

        // Nested submenus get this menu's text as their parent.
        menuItem = databaseMenu.add(createImportDataMenu(databaseMenu.getText()));

        databaseMenu.add(new JSeparator());

        menuItem = databaseMenu.add(createUtilitiesMenu(databaseMenu.getText()));

        return databaseMenu;
    }
}
