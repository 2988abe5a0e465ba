package com.welrira.hsl;

import com.welrira.textfields.TextField;
import com.welrira.utils.ClearAllAction;
import com.welrira.utils.CopyAction;
import com.welrira.utils.CutAction;
import com.welrira.utils.PasteAction;
import com.welrira.utils.SelectAllAction;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class Navigation {

	private JPanel navigationPanel = new JPanel();

	private JMenuBar menuBar = null;

	private JToolBar toolBar = null;
	
	private JToolBar statusBar = null;

	private CardLayout navigationLayout = new CardLayout();

	private Object currentScreen;
	
	//This is a reference to the current application screen.
	private ApplicationScreen currentApplicationScreen;

	private String thisScreen;

	/**
	 * Names of screens that have been visited, kept for returning to earlier screens.
	 */
	private Vector<String> screenStack = new Vector<String>();
	
	private Hashtable<String,ApplicationScreen> applicationScreens = new Hashtable<String,ApplicationScreen>();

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
	
	public TextField statusMessage = new TextField();
	
	public TextField userId = new TextField();
	
	public TextField userType = new TextField();
	
	public TextField location = new TextField();
	
	public TextField environment = new TextField();
	
	public JCheckBoxMenuItem securityEnabledMenuOption = new JCheckBoxMenuItem("Enable security",false);

	public Vector<Object> configurableAcceleratorMenuItems = null;
	
	public Vector<Vector> configurableAccessMenuItems = null;

	public Vector<MenuItemHelpTopic> menuItemHelpTopics = null;

	private PurchaseOrderDetails purchaseOrderDetails;
	private OfficePurchaseOrderDetails officePurchaseOrderDetails;
	
	private POSPurchaseOrderDetails posPurchaseOrderDetails;
	
	private RawMaterialPurchaseOrderDetails rawMaterialPurchaseOrderDetails;
	
	private SalesOrderDetails salesOrderDetails;
	
	private POSOrderDetails posOrderDetails;

	public Navigation() {
		Images.loadImages();
		// Actions come before the menu bar and tool bar because both are built from these action
		// fields, which stay null until this runs.
		createActions();
		// The screen table must be filled before createNavigationPanel, which adds one card per
		// entry and would otherwise add none.
		applicationScreens();
		createMenuBar();
		createToolBar();
		createStatusBar();
		createNavigationPanel();
		// Opens the "Title" card last, after createNavigationPanel has added every screen; the
		// false argument is passed as shown, with its meaning set by navigateTo.
		navigateTo("Title",false);
	}

	private void createNavigationPanel() {
		navigationPanel.setLayout(navigationLayout);
		// Hashtable keys come back in no fixed order, so screens are found by name through the
		// CardLayout and never by position.
		Enumeration screens = applicationScreens.keys();
		while(screens.hasMoreElements()) {
			String screenName = (String)screens.nextElement();
			ApplicationScreen screen = applicationScreens.get(screenName);
			// Every registered screen object must be a Component, or this cast throws
			// ClassCastException while the panel is being built.
			Component screenObject = (Component)screen.getScreenObject();
			// The screen name becomes the card's constraint, so navigation must use exactly the
			// key the screen was registered under.
			navigationPanel.add(screenObject,screenName);
		}
	}

	/**
	 * Builds the white title panel from Images.titleIcon, so Images.loadImages must run before
	 * this.
	 */
	private JPanel setupTitleScreen() {
		JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new BorderLayout());
		titlePanel.setBackground(Color.white);
		titlePanel.add(new JLabel(Images.titleIcon), BorderLayout.CENTER);
		return titlePanel;
	}
}
