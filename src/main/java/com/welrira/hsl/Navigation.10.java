package com.welrira.hsl;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

/**
 * Builds the application's menus. Each report item is wired the same way: a label, a mnemonic,
 * then the accelerator, access and help helpers, then a listener. All three helpers are keyed by
 * the menu text, the item text and the parent menu name.
 */
public class Navigation
{
	/**
	 * Both actions must be assigned before createHelpMenu runs, because the help items take their
	 * text and behaviour from these objects when they are added.
	 */
	public AbstractAction helpContentsAction = null;
	public AbstractAction screenHelpAction = null;
	/**
	 * Builds the "Warehouse" reports submenu. parentMenu is passed through to every helper so that
	 * items with the same labels under different parents stay distinct.
	 */
	private JMenu createWarehouseReportsMenu(String parentMenu)
	{
		JMenuItem menuItem = null;
		final JMenu warehouseReportsMenu = new JMenu("Warehouse");
		warehouseReportsMenu.setMnemonic('W');
		menuItem = warehouseReportsMenu.add("Warehouse delivery");
		menuItem.setMnemonic('D');
		// The menu and item texts are read back from the components rather than repeated as
		// literals. Renaming a label therefore changes the key these helpers receive, so any
		// stored accelerator, access or help entry for the old label no longer matches.
		setMenuItemAccelerator(menuItem, warehouseReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, warehouseReportsMenu.getText(), menuItem.getText(), parentMenu);
		// The help page is given by file name here. The Tasks menu resolves screen help through
		// getScreenHelpURL instead.
		setMenuItemHelp("WarehouseDeliveryReport.html", warehouseReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Constructing the exporter is the whole action. The instance is not kept, so each
				// click starts a fresh export.
				new ExportWarehouseDeliveryToExcel();
			}
		});
		// Items appear in the order they are added, so moving a block reorders the menu.
		menuItem = warehouseReportsMenu.add("Missing price build sales order items");
		menuItem.setMnemonic('M');
		setMenuItemAccelerator(menuItem, warehouseReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, warehouseReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("MissingPriceBuildSalesOrderItemsReport.html", warehouseReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportMissingPriceBuildItemsToExcel();
			}
		});
		menuItem = warehouseReportsMenu.add("Delivery charges");
		menuItem.setMnemonic('C');
		setMenuItemAccelerator(menuItem, warehouseReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, warehouseReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("DeliveryChargesReport.html", warehouseReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportDeliveryChargesToExcel();
			}
		});
		menuItem = warehouseReportsMenu.add("HSL delivery charges");
		menuItem.setMnemonic('H');
		setMenuItemAccelerator(menuItem, warehouseReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, warehouseReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("HSLDeliveryChargesReport.html", warehouseReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportHSLDeliveryChargesToExcel();
			}
		});
		return warehouseReportsMenu;
	}
	/**
	 * Builds the "Stock" reports submenu, with the same per-item pattern and parentMenu handling
	 * as the warehouse submenu.
	 */
	private JMenu createStockReportsMenu(String parentMenu)
	{
		JMenuItem menuItem = null;
		final JMenu stockReportsMenu = new JMenu("Stock");
		stockReportsMenu.setMnemonic('S');
		menuItem = stockReportsMenu.add("Warehouse stock usage");
		menuItem.setMnemonic('U');
		setMenuItemAccelerator(menuItem, stockReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, stockReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("WarehouseStockUsageReport.html", stockReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportWarehouseStockUsageToExcel();
			}
		});
		menuItem = stockReportsMenu.add("Rolling stock");
		menuItem.setMnemonic('R');
		setMenuItemAccelerator(menuItem, stockReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, stockReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("RollingStockReport.html", stockReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportRollingStockToExcel();
			}
		});
		menuItem = stockReportsMenu.add("Warehouse stock");
		menuItem.setMnemonic('W');
		setMenuItemAccelerator(menuItem, stockReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, stockReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("WarehouseStockReport.html", stockReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportWarehouseStockToExcel();
			}
		});
		menuItem = stockReportsMenu.add("Out of stock");
		menuItem.setMnemonic('O');
		setMenuItemAccelerator(menuItem, stockReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, stockReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("OutOfStockReport.html", stockReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportOutOfStockToExcel();
			}
		});
		menuItem = stockReportsMenu.add("Stock deconstruction");
		menuItem.setMnemonic('D');
		setMenuItemAccelerator(menuItem, stockReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, stockReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("StockDeconstructionReport.html", stockReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportStockDeconstructionToExcel();
			}
		});
		menuItem = stockReportsMenu.add("Stock cover");
		// 'V' is used here because 'S' is already the mnemonic of this submenu.
		menuItem.setMnemonic('V');
		setMenuItemAccelerator(menuItem, stockReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, stockReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("StockCoverReport.html", stockReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportStockCoverToExcel();
			}
		});
		return stockReportsMenu;
	}
	/**
	 * Builds the "Customer" reports submenu. It is the longest one, so keep each item's label,
	 * help file and exporter together when editing.
	 */
	private JMenu createCustomerReportsMenu(String parentMenu)
	{
		JMenuItem menuItem = null;
		final JMenu customerReportsMenu = new JMenu("Customer");
		customerReportsMenu.setMnemonic('C');
		menuItem = customerReportsMenu.add("Customer sale price summary");
		menuItem.setMnemonic('P');
		setMenuItemAccelerator(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("CustomerSalePriceSummaryReport.html", customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportCustomerSalePriceSummaryToExcel();
			}
		});
		menuItem = customerReportsMenu.add("Customer delivery charges");
		menuItem.setMnemonic('D');
		setMenuItemAccelerator(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("CustomerDeliveryChargesReport.html", customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportCustomerDeliveryChargesToExcel();
			}
		});
		menuItem = customerReportsMenu.add("Customer sales by month");
		menuItem.setMnemonic('M');
		setMenuItemAccelerator(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("CustomerSalesByMonthReport.html", customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Unlike the other exporters, this one receives the main frame, presumably as the
				// owner of a window it opens.
				new ExportCustomerSalesByMonth(Params.frame);
			}
		});
		menuItem = customerReportsMenu.add("Customer year on year sales");
		menuItem.setMnemonic('Y');
		setMenuItemAccelerator(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("CustomerYearOnYearSalesReport.html", customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportCustomerYearOnYearToExcel();
			}
		});
		menuItem = customerReportsMenu.add("Customer product year on year sales");
		menuItem.setMnemonic('P');
		setMenuItemAccelerator(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("CustomerProductYearOnYearSalesReport.html", customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportCustomerProductYearOnYearToExcel();
			}
		});
		menuItem = customerReportsMenu.add("Customer profit and loss");
		menuItem.setMnemonic('F');
		setMenuItemAccelerator(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("CustomerPLReport.html", customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportCustomerPLToExcel();
			}
		});
		menuItem = customerReportsMenu.add("Brand stockists");
		menuItem.setMnemonic('B');
		setMenuItemAccelerator(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("BrandStockistsReport.html", customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportBrandStockistsToExcel();
			}
		});
		menuItem = customerReportsMenu.add("Wholesale listings");
		menuItem.setMnemonic('W');
		setMenuItemAccelerator(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("WholesaleListingsReport.html", customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportWholesaleListingsToExcel();
			}
		});
		menuItem = customerReportsMenu.add("Detailed sales");
		menuItem.setMnemonic('D');
		setMenuItemAccelerator(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("DetailedSalesReport.html", customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportDetailedSalesToExcel();
			}
		});
		menuItem = customerReportsMenu.add("Order frequency");
		menuItem.setMnemonic('F');
		setMenuItemAccelerator(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("OrderFrequencyReport.html", customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportCustomerOrderFrequencyToExcel();
			}
		});
		menuItem = customerReportsMenu.add("Accruals");
		menuItem.setMnemonic('A');
		setMenuItemAccelerator(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("CustomerAccrualsReport.html", customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportCustomerAccrualsToExcel();
			}
		});
		menuItem = customerReportsMenu.add("Accrual summary");
		menuItem.setMnemonic('S');
		setMenuItemAccelerator(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("AccrualSummaryReport.html", customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportAccrualSummaryToExcel();
			}
		});
		menuItem = customerReportsMenu.add("Accrual with outstanding invoices");
		menuItem.setMnemonic('V');
		setMenuItemAccelerator(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("AccrualsWithOutstandingInvoicesReport.html", customerReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportAccrualsWithOutstandingInvoicesToExcel();
			}
		});
		return customerReportsMenu;
	}
	/**
	 * Builds the "Tasks" reports submenu. Its text matches the top-level Tasks menu, so only
	 * parentMenu separates their helper keys.
	 */
	private JMenu createTasksReportsMenu(String parentMenu)
	{
		JMenuItem menuItem = null;
		final JMenu tasksReportsMenu = new JMenu("Tasks");
		tasksReportsMenu.setMnemonic('T');
		menuItem = tasksReportsMenu.add("Task summary");
		menuItem.setMnemonic('S');
		setMenuItemAccelerator(menuItem, tasksReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, tasksReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("TaskSummaryReport.html", tasksReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportTaskSummaryToExcel();
			}
		});
		menuItem = tasksReportsMenu.add("Visit summary");
		menuItem.setMnemonic('V');
		setMenuItemAccelerator(menuItem, tasksReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, tasksReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("VisitSummaryReport.html", tasksReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ExportVisitSummaryToExcel();
			}
		});
		return tasksReportsMenu;
	}
	/**
	 * Builds the top-level Tasks menu. It has no parent, so null is passed as parentMenu to every
	 * helper.
	 */
	private JMenu createTasksMenu()
	{
		JMenuItem menuItem = null;
		final JMenu tasksMenu = new JMenu("Tasks");
		// 'K' is used because 'T' is the mnemonic of the Tasks item inside this menu.
		tasksMenu.setMnemonic('K');
		tasksMenu.setIcon(Images.tasksMenuIcon);
		menuItem = tasksMenu.add("My tasks");
		menuItem.setMnemonic('M');
		// The null parent marks this as a top-level item. Report submenus pass their parent's name
		// here instead.
		setMenuItemAccelerator(menuItem, tasksMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, tasksMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp("MyTasks.html", tasksMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The screen is created once on first use and kept in Params. Later clicks show
				// the same instance, so its state persists between openings.
				if (Params.myTasks == null)
				{
					// The byte argument is passed as 0 on this path.
					Params.myTasks = new MyTasks((byte)0);
				}
				Params.myTasks.show();
			}
		});
		menuItem = tasksMenu.add("Tasks");
		menuItem.setMnemonic('T');
		setMenuItemAccelerator(menuItem, tasksMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, tasksMenu.getText(), menuItem.getText(), null);
		// The name given to getScreenHelpURL must stay identical to the one passed to navigateTo
		// below, so that help matches the screen actually opened.
		setMenuItemHelp(getScreenHelpURL("Tasks"), tasksMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The boolean passed with the screen name is true on both navigation items in this
				// menu.
				navigateTo("Tasks", true);
			}
		});
		menuItem = tasksMenu.add("Task calendar");
		menuItem.setMnemonic('C');
		setMenuItemAccelerator(menuItem, tasksMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, tasksMenu.getText(), menuItem.getText(), null);
		// The item is labelled "Task calendar", but the screen and help name is "Task Diary".
		// Change the label and the screen name independently.
		setMenuItemHelp(getScreenHelpURL("Task Diary"), tasksMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				navigateTo("Task Diary", true);
			}
		});
		return tasksMenu;
	}
	/**
	 * Builds the Help menu. Unlike the report items, these items are not passed through the
	 * accelerator, access or help helpers, so their keys are fixed here.
	 */
	private JMenu createHelpMenu()
	{
		JMenuItem menuItem = null;
		final JMenu helpMenu = new JMenu("Help");
		helpMenu.setMnemonic('H');
		helpMenu.setIcon(Images.helpMenuIcon);
		// The item is created from helpContentsAction, which must already be set by the time this
		// runs.
		menuItem = helpMenu.add(helpContentsAction);
		menuItem.setMnemonic('T');
		// Plain F1 opens help contents. The modifier value 0 means no modifier keys.
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
		menuItem = helpMenu.add(screenHelpAction);
		menuItem.setMnemonic('S');
		// Alt+F1 opens help for the current screen, keeping it apart from plain F1 above.
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, KeyEvent.ALT_MASK));
		// This separator divides the two help actions from the About item.
		helpMenu.add(new JSeparator());
		menuItem = helpMenu.add("About HSL...");
		menuItem.setMnemonic('A');
		menuItem.setIcon(Images.smallAboutIcon);
		menuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The main frame is passed to the About window, as with the customer sales by
				// month export.
				new About(Params.frame);
			}
		});
		return helpMenu;
	}
}
