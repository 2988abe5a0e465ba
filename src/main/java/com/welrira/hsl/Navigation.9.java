package com.welrira.hsl;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

/*
 * Builds the POS menu, the Reports menu and the supplier reports submenu, and
 * wires each item to its help link, access and accelerator settings and export
 * or navigation action.
 */
public class Navigation {
	/**
	 * These are read when createPOSMenu runs, so they should be assigned before the menus are
	 * built.
	 */
	public AbstractAction raisePOSPurchaseOrderAction;
	public AbstractAction raisePOSOrderAction;

	/**
	 * Builds the top-level POS menu. Items are grouped by separators into catalogue, purchasing,
	 * stock and order sections. Items that open a screen pass the same name to getScreenHelpURL
	 * and to navigateTo, so the help link and the screen stay paired.
	 */
	private JMenu createPOSMenu() {
		JMenu posMenu = null;
		JMenuItem menuItem = null;

		posMenu = new JMenu("POS");
		posMenu.setMnemonic('P');
		posMenu.setIcon(Images.posMenuIcon);

		menuItem = posMenu.add("POS products");
		menuItem.setMnemonic('P');
		// Every item follows the same order: accelerator, then access, then help, then listener.
		// Each setter is keyed by the menu text and the item text, with null here because the POS
		// menu has no parent menu. Renaming either text changes the key that these settings are
		// looked up under.
		setMenuItemAccelerator(menuItem, posMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, posMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp(getScreenHelpURL("POS Products"), posMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				navigateTo("POS Products", true);
			}
		});

		menuItem = posMenu.add("POS kits");
		menuItem.setMnemonic('K');
		setMenuItemAccelerator(menuItem, posMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, posMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp(getScreenHelpURL("POS Kits"), posMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				navigateTo("POS Kits", true);
			}
		});

		posMenu.add(new JSeparator());

		menuItem = posMenu.add("POS item purchase orders");
		menuItem.setMnemonic('R');
		setMenuItemAccelerator(menuItem, posMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, posMenu.getText(), menuItem.getText(), null);
		// This item and "POS orders" also pass a raise action to setActionAccess, so those actions
		// get access settings under this item's key. If the field is still null when the menu is
		// built, setActionAccess receives null.
		setActionAccess(raisePOSPurchaseOrderAction, menuItem, posMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp(getScreenHelpURL("POS Purchase Orders"), posMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				navigateTo("POS Purchase Orders", true);
			}
		});

		posMenu.add(new JSeparator());

		menuItem = posMenu.add("POS item stock");
		menuItem.setMnemonic('I');
		setMenuItemAccelerator(menuItem, posMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, posMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp(getScreenHelpURL("POS Stock"), posMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				navigateTo("POS Stock", true);
			}
		});

		menuItem = posMenu.add("POS kit stock");
		menuItem.setMnemonic('T');
		setMenuItemAccelerator(menuItem, posMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, posMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp(getScreenHelpURL("POS Kit Stock"), posMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				navigateTo("POS Kit Stock", true);
			}
		});

		posMenu.add(new JSeparator());

		menuItem = posMenu.add("POS orders");
		menuItem.setMnemonic('O');
		setMenuItemAccelerator(menuItem, posMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, posMenu.getText(), menuItem.getText(), null);
		setActionAccess(raisePOSOrderAction, menuItem, posMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp(getScreenHelpURL("POS Orders"), posMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				navigateTo("POS Orders", true);

			}
		});

		menuItem = posMenu.add("POS picking list");
		menuItem.setMnemonic('L');
		setMenuItemAccelerator(menuItem, posMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, posMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp(getScreenHelpURL("POS Picking List"), posMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				navigateTo("POS Picking List", true);
			}
		});

		// Unlike the items above, this one runs a report export rather than opening a screen. Its
		// help page is therefore a fixed file name and is not resolved through getScreenHelpURL.
		menuItem = posMenu.add("POS end of day report");
		menuItem.setMnemonic('Y');
		setMenuItemAccelerator(menuItem, posMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, posMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp("ExportPOSEndOfDayReportToExcel.html", posMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The export is started by constructing the object; the listener keeps no
				// reference to the instance.
				new ExportPOSEndOfDayReportToExcel();
			}
		});

		return posMenu;
	}

	/**
	 * Builds the top-level Reports menu. The five report submenus come first, then the ungrouped
	 * reports. Each submenu is given this menu's text as its parent, so its items get keys that
	 * name both levels.
	 */
	private JMenu createReportsMenu() {
		JMenu reportsMenu = null;
		JMenuItem menuItem = null;

		reportsMenu = new JMenu("Reports");
		reportsMenu.setMnemonic('R');
		reportsMenu.setIcon(Images.reportsMenuIcon);

		// The returned item is assigned but never read; only the add call matters. Submenus appear
		// in the order they are added here.
		menuItem = reportsMenu.add(createSupplierReportsMenu(reportsMenu.getText()));
		menuItem = reportsMenu.add(createWarehouseReportsMenu(reportsMenu.getText()));
		menuItem = reportsMenu.add(createStockReportsMenu(reportsMenu.getText()));
		menuItem = reportsMenu.add(createCustomerReportsMenu(reportsMenu.getText()));
		menuItem = reportsMenu.add(createTasksReportsMenu(reportsMenu.getText()));

		menuItem = reportsMenu.add("National account matrix");
		menuItem.setMnemonic('N');
		setMenuItemAccelerator(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		// From here on, help pages in this menu are fixed file names rather than screen help URLs,
		// because each item runs an export rather than opening a screen.
		setMenuItemHelp("NationalAccountMatrixReport.html", reportsMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportNationalAccountMatrixToExcel();
			}
		});

		menuItem = reportsMenu.add("Duty");
		menuItem.setMnemonic('D');
		setMenuItemAccelerator(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp("DutyReport.html", reportsMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportDutyToExcel();
			}
		});

		menuItem = reportsMenu.add("Order incidents");
		menuItem.setMnemonic('I');
		setMenuItemAccelerator(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp("OrderIncidentsReport.html", reportsMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportOrderIncidentsToExcel();
			}
		});

		menuItem = reportsMenu.add("Breaker sales orders");
		menuItem.setMnemonic('B');
		setMenuItemAccelerator(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp("BreakerSalesOrdersReport.html", reportsMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportBreakerSalesOrdersToExcel();
			}
		});

		menuItem = reportsMenu.add("Free of charge sales orders");
		menuItem.setMnemonic('F');
		setMenuItemAccelerator(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp("FreeOfChargeSalesOrdersReport.html", reportsMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportFreeOfChargeSalesOrdersToExcel();
			}
		});

		menuItem = reportsMenu.add("Product price build");
		menuItem.setMnemonic('P');
		setMenuItemAccelerator(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp("ProductPriceBuildReport.html", reportsMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportProductPriceBuildToExcel();
			}
		});

		menuItem = reportsMenu.add("Sales figures");
		menuItem.setMnemonic('G');
		setMenuItemAccelerator(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp("SalesFiguresReport.html", reportsMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportSalesFiguresToExcel();
			}
		});

		// 'P' is also the mnemonic of "Product price build" in this menu. When two items share a
		// mnemonic, Swing cycles between them on the key rather than activating either one.
		menuItem = reportsMenu.add("Top 20 stock YOY");
		menuItem.setMnemonic('P');
		setMenuItemAccelerator(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp("Top20StockYOYReport.html", reportsMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportTop20StockYOYToExcel();
			}
		});

		menuItem = reportsMenu.add("Profit & loss");
		// 'F' is also used by "Free of charge sales orders".
		menuItem.setMnemonic('F');
		setMenuItemAccelerator(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp("ProfitAndLoss.html", reportsMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportProfitAndLossToExcel();
			}
		});

		menuItem = reportsMenu.add("Sales data extract");
		menuItem.setMnemonic('X');
		setMenuItemAccelerator(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp("SalesDataExtract.html", reportsMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportSalesDataExtractToExcel();
			}
		});

		menuItem = reportsMenu.add("Net of duty sales");
		// 'N' is also used by "National account matrix".
		menuItem.setMnemonic('N');
		setMenuItemAccelerator(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemAccess(menuItem, reportsMenu.getText(), menuItem.getText(), null);
		setMenuItemHelp("NetOfDutySales.html", reportsMenu.getText(), menuItem.getText(), null);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportNetOfDutySalesToExcel();
			}
		});

		return reportsMenu;
	}

	/**
	 * Builds the Supplier submenu of Reports. parentMenu is passed as the last argument to every
	 * setter. This keeps these settings apart from any item in another menu that has the same menu
	 * and item text.
	 */
	private JMenu createSupplierReportsMenu(String parentMenu) {
		JMenu supplierReportsMenu = null;
		JMenuItem menuItem = null;

		supplierReportsMenu = new JMenu("Supplier");
		supplierReportsMenu.setMnemonic('S');

		menuItem = supplierReportsMenu.add("Supplier delivery");
		menuItem.setMnemonic('D');
		setMenuItemAccelerator(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("SupplierDeliveryReport.html", supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportSupplierDeliveryToExcel();
			}
		});

		menuItem = supplierReportsMenu.add("Purchase order delivery costs");
		menuItem.setMnemonic('P');
		setMenuItemAccelerator(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("PurchaseOrderDeliveryCostsReport.html", supplierReportsMenu.getText(), menuItem.getText(),
				parentMenu);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportDeliveryCostsToExcel();
			}
		});

		menuItem = supplierReportsMenu.add("Purchase order cost");
		menuItem.setMnemonic('O');
		setMenuItemAccelerator(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("PurchaseOrderCostReport.html", supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportPurchaseOrderCostToExcel();
			}
		});

		menuItem = supplierReportsMenu.add("Purchase order details");
		// 'D' is already the mnemonic of "Supplier delivery" in this submenu. Likewise 'M' is
		// shared by "Product sales by month" and "Brand manager", and 'P' by "Purchase order
		// delivery costs" and "Primeline products".
		menuItem.setMnemonic('D');
		setMenuItemAccelerator(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("PurchaseOrderDetailsReport.html", supplierReportsMenu.getText(), menuItem.getText(),
				parentMenu);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportPurchaseOrderDetailToExcel();
			}
		});

		menuItem = supplierReportsMenu.add("Purchase order landing");
		menuItem.setMnemonic('L');
		setMenuItemAccelerator(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("PurchaseOrderLandingReport.html", supplierReportsMenu.getText(), menuItem.getText(),
				parentMenu);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportPurchaseOrderLandingDetailToExcel();
			}
		});

		menuItem = supplierReportsMenu.add("Product sales by month");
		menuItem.setMnemonic('M');
		setMenuItemAccelerator(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("ProductSalesByMonthReport.html", supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// This is the only export here that takes the application frame, presumably as the
				// owner of a dialog. The other exports take no arguments.
				new ExportProductSalesByMonth(Params.frame);
			}
		});

		menuItem = supplierReportsMenu.add("Product sales by month YOY");
		menuItem.setMnemonic('Y');
		setMenuItemAccelerator(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("ProductSalesByMonthYOYReport.html", supplierReportsMenu.getText(), menuItem.getText(),
				parentMenu);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportProductSalesByMonthYOYToExcel();
			}
		});

		menuItem = supplierReportsMenu.add("Intrastat");
		menuItem.setMnemonic('I');
		setMenuItemAccelerator(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("IntrastatReport.html", supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportIntrastatToExcel();
			}
		});

		menuItem = supplierReportsMenu.add("Office purchase orders");
		menuItem.setMnemonic('F');
		setMenuItemAccelerator(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("OfficePurchaseOrdersReport.html", supplierReportsMenu.getText(), menuItem.getText(),
				parentMenu);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportOfficePurchaseOrdersToExcel();
			}
		});

		menuItem = supplierReportsMenu.add("Brand manager");
		menuItem.setMnemonic('M');
		setMenuItemAccelerator(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("BrandManagerReport.html", supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportBrandManagerReportToExcel();
			}
		});

		menuItem = supplierReportsMenu.add("Primeline products");
		menuItem.setMnemonic('P');
		setMenuItemAccelerator(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemAccess(menuItem, supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		setMenuItemHelp("PrimelineProductsReport.html", supplierReportsMenu.getText(), menuItem.getText(), parentMenu);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new ExportPrimelineProductsToExcel();
			}
		});

		return supplierReportsMenu;
	}

}
