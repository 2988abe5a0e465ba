/*
 * Shows a dialog over the main frame in which the user picks a menu item from a tree and chooses
 * whether to set or remove the shortcut described by the label text. The tree is built from
 * Params.navigation.configurableAcceleratorMenuItems, whose entries hold a '|'-separated path, a
 * menu name and an item name. The constructor builds and shows the dialog at once. Selecting a
 * leaf records that entry's path and names; Ok checks the user's access to the recorded item,
 * calls the owner's public no-argument keyAssigned method by reflection and disposes the dialog,
 * after which the getters return the recorded choice. Alt+F1 pressed on the radio buttons, tree or
 * buttons opens the help page.
 */
package com.welrira.hsl;

import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
* Displays a tree based structure of menus and menu items that can have an
* accelerator assigned to them.  Used to assign a Shortcut key to a menu item.
*/

class MenuAcceleratorAssignment implements KeyListener {
	/**
	 * Notified through its public no-argument keyAssigned method when Ok is accepted.
	 */
	private Object parent;
	private EscapeDialog dialog;
	private ButtonGroup assignmentGroup = new ButtonGroup();

	private JRadioButton removeAssignment = new JRadioButton(" Remove current assignment", false);
	private JRadioButton makeAssignment = new JRadioButton(" Set new assignment", true);
	
	private JButton okayButton, cancelButton;
	
	private JTree menuAssignmentTree;
	private DefaultMutableTreeNode rootNode;
	private DefaultTreeModel menuAssignmentTreeModel;
	
	private String assignKeyText;
	/**
	 * Stay null until a leaf whose path matches a configured entry is selected, and are not
	 * cleared when a later selection finds no match.
	 */
	private String menuName, menuItemName, menuItemPath;
	
	MenuAcceleratorAssignment(Object parent, String assignKeyText) {
		this.parent = parent;
		this.assignKeyText = assignKeyText;
		
		createDialog();
	}
	
	private void createDialog() {
		dialog = new EscapeDialog(Params.frame, "HSL - Menu Shortcut Assignment", false);

		JPanel assignmentPanel = createAssignmentPanel();
		JPanel controlPanel = createControlPanel();
		
		dialog.getContentPane().add(assignmentPanel, BorderLayout.CENTER);
		dialog.getContentPane().add(controlPanel, BorderLayout.SOUTH);
		
		dialog.pack();
		Point point = Params.frame.getLocation();
		int frameHeight = Params.frame.getHeight();
		int frameWidth = Params.frame.getWidth();
		
		int dialogHeight = dialog.getHeight();
		int dialogWidth = dialog.getWidth();
		
		int translateX = (frameWidth/2 - dialogWidth/2);
		int translateY = (frameHeight/2 - dialogHeight/2);
		point.translate(translateX, translateY);

		dialog.setLocation(point);
		// The dialog is made visible from inside the constructor.
		dialog.setVisible(true);
	}
	
	private JPanel createAssignmentPanel() {
		assignmentGroup.add(removeAssignment);
		assignmentGroup.add(makeAssignment);
		
		removeAssignment.setMnemonic('R');
		makeAssignment.setMnemonic('S');
		
		removeAssignment.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Only disables the tree; the item recorded earlier is kept and Ok still
					// checks access on it.
					menuAssignmentTree.setEnabled(false);
				}
			}
		);
		
		makeAssignment.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					menuAssignmentTree.setEnabled(true);
				}
			}
		);
		
		removeAssignment.addKeyListener(this);
		makeAssignment.addKeyListener(this);
		
		JLabel assignKeyLabel = new JLabel(assignKeyText);
		assignKeyLabel.setFont(assignKeyLabel.getFont().deriveFont(16.0f));
		
		JPanel selectionPanel = new JPanel();
		// Three rows in one column: the key label above the two radio buttons.
		selectionPanel.setLayout(new GridLayout(3, 0, 0, 0));
		selectionPanel.add(assignKeyLabel);
		selectionPanel.add(removeAssignment);
		selectionPanel.add(makeAssignment);
		
		JPanel menuAssignmentTreePanel = setupMenuAssignmentTree();
		
		JPanel assignmentPanel = new JPanel();
		GridBagLayout assignmentLayout = new GridBagLayout();
		GridBagConstraints assignmentConstraints = new GridBagConstraints();

		assignmentPanel.setLayout(assignmentLayout);

		// RELATIVE makes the selection panel the next-to-last cell in its row and REMAINDER makes
		// the tree panel end it, so the two sit side by side, both anchored top-left.
		assignmentConstraints.gridwidth = GridBagConstraints.RELATIVE;
		assignmentConstraints.anchor = GridBagConstraints.NORTHWEST;
		assignmentConstraints.insets = new Insets(0, 5, 0, 0);
		assignmentLayout.setConstraints(selectionPanel, assignmentConstraints);
		assignmentPanel.add(selectionPanel);
		
		assignmentConstraints.gridwidth = GridBagConstraints.REMAINDER;
		assignmentConstraints.anchor = GridBagConstraints.NORTHWEST;
		assignmentLayout.setConstraints(menuAssignmentTreePanel, assignmentConstraints);
		assignmentPanel.add(menuAssignmentTreePanel);
		
		return assignmentPanel;
	}

	private JPanel setupMenuAssignmentTree() {
		// The root's label is element 0 of every node's user object path, which getMenuItem skips
		// when rebuilding a path.
		rootNode = new DefaultMutableTreeNode("HSL");
		menuAssignmentTreeModel = new DefaultTreeModel(rootNode);
		menuAssignmentTree = new JTree(menuAssignmentTreeModel);
		
		menuAssignmentTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		menuAssignmentTree.setShowsRootHandles(true);
		menuAssignmentTree.putClientProperty("JTree.lineStyle", "Angled");
		menuAssignmentTree.setEditable(false);
		
		menuAssignmentTree.addKeyListener(this);
		
		DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
		renderer.setLeafIcon(null);
		renderer.setOpenIcon(null);
		renderer.setClosedIcon(null);
		menuAssignmentTree.setCellRenderer(renderer);

		menuAssignmentTree.addTreeSelectionListener(
			new TreeSelectionListener() {
				public void valueChanged(TreeSelectionEvent e) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) menuAssignmentTree.getLastSelectedPathComponent();

					if (node == null) {
						return;
					}
					
					// Only leaves are looked up, since in the built tree items are leaves and
					// menus always have a child.
					if (node.isLeaf()) {
						getMenuItem(node);
					}
				}
			}
		);
		
		createNodes();
		
		// Expands the root so the top-level menus are visible when the dialog opens.
		menuAssignmentTree.expandRow(0);
		
		JScrollPane treeScroll = new JScrollPane(menuAssignmentTree);
		treeScroll.setPreferredSize(new Dimension(400, 300));

		JPanel treePanel = new JPanel();
		treePanel.add(treeScroll);
		
		return treePanel;
	}
	
	/**
	* Loop through the configurable menu items, add the menu name and the menu item name
	* to the menu item tree in the correct order.
	*/

	private void createNodes() {
		// menuPaths and menuNodes are parallel: element i of menuPaths is the '|'-joined path of
		// the menu node at element i of menuNodes, so a menu shared by several entries is made
		// only once. Example: entries "A|B|C" then "A|B|D" first add A under the root, B under A
		// and C under B; the second finds "A" and "A|B" already listed and adds only D under B.
		// Nodes appear in the order their paths first occur.
		Vector menuPaths = new Vector();
		Vector menuNodes = new Vector();

		for (int i = 0; i < Params.navigation.configurableAcceleratorMenuItems.size(); i++) {
			Vector configurableAcceleratorMenuItem = (Vector) Params.navigation.configurableAcceleratorMenuItems.elementAt(i);
			String menuItemPath = (String) configurableAcceleratorMenuItem.elementAt(0);
			StringTokenizer menuItemPathTokenizer = new StringTokenizer(menuItemPath, "|");

			int numMenuLevels = menuItemPathTokenizer.countTokens();
			int menuLevel = 0;
			String previousPath = "";
			String currentPath = "";

			while (menuItemPathTokenizer.hasMoreTokens()) {
				String menuItemPart = menuItemPathTokenizer.nextToken();

				// True for every token but the last, so leading tokens become menu levels and the
				// final token becomes the item.
				if (++menuLevel < numMenuLevels) {
					DefaultMutableTreeNode menuNode = new DefaultMutableTreeNode(menuItemPart);
					previousPath = currentPath;

					if (!currentPath.equals("")) {
						currentPath += "|";
					}
					
					currentPath += menuItemPart;
					
					if (!menuPaths.contains(currentPath)) {
						if (menuLevel == 1) {
							rootNode.add(menuNode);
						} else {
							// previousPath names the enclosing menu, which was listed either
							// earlier in this loop or by an earlier entry, so indexOf finds it.
							int menu = menuPaths.indexOf(previousPath);
							DefaultMutableTreeNode parentMenuNode = (DefaultMutableTreeNode) menuNodes.elementAt(menu);
							parentMenuNode.add(menuNode);
						}

						menuNodes.addElement(menuNode);
						menuPaths.addElement(currentPath);
					}
				} else {
					DefaultMutableTreeNode menuItemNode = new DefaultMutableTreeNode(menuItemPart);
					// Here currentPath holds the full menu path built from the earlier tokens,
					// which names the item's parent menu.
					int menu = menuPaths.indexOf(currentPath);
					DefaultMutableTreeNode menuNode = (DefaultMutableTreeNode) menuNodes.elementAt(menu);
					menuNode.add(menuItemNode);
				}
			}
		}
	}	
	
	private JPanel createControlPanel() {
		okayButton = new JButton("Ok");
		okayButton.setMnemonic('O');
		okayButton.setMaximumSize(new Dimension(75, 25));
		okayButton.setPreferredSize(new Dimension(75, 25));
		
		cancelButton = new JButton("Cancel");
		cancelButton.setMnemonic('C');
		cancelButton.setMaximumSize(new Dimension(75, 25));
		cancelButton.setPreferredSize(new Dimension(75, 25));
		
		okayButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The dialog closes and the owner is notified only when the access check
					// passes; otherwise it stays open behind an error box.
					if (checkMenuItemAccess()) {
						keyAssigned();
						dialog.dispose();
					} else {
						JOptionPane.showMessageDialog(Params.frame, "You do not have access to this menu item", "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		);

		cancelButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dialog.dispose();
				}
			}
		);
		
		okayButton.addKeyListener(this);
		cancelButton.addKeyListener(this);
		
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 15, 0));
		controlPanel.add(okayButton);
		controlPanel.add(cancelButton);
		
		return controlPanel;
	}
	
	private boolean checkMenuItemAccess() {
		// The SYSTEM user passes without looking at the access list.
		if (Params.userID.equals("SYSTEM")) {
			return true;
		}
		
		boolean menuItemEnabled = false;

		if (menuItemName == null) {
			//No menu item selected, so there is no menu access to check.
			return true;
		}
		
		MenuItemAccess menuItemAccess = null;
		
		// Linear search of the access list for an entry matching both the menu name and the item
		// name; no match leaves the result false.
		for (int i = 0; i < Params.menuItemAccess.size(); i++) {
			menuItemAccess = Params.menuItemAccess.elementAt(i);
			
			if (menuItemAccess.getMenuName().equals(menuName)
			&&	menuItemAccess.getMenuItemName().equals(menuItemName)) {
				//Correct menu item found.
				menuItemEnabled = true;
				break;
			}
		}
		
		return menuItemEnabled;
	}
	
	private void keyAssigned() {
		try {
			// Null parameter types and arguments select and call a method with no parameters.
			// Reflection failures are only printed, and the Ok handler still disposes the dialog.
			Class[] parameterTypes = null;
			Object[] arguments = null;
			
			Method keyAssignedMethod = parent.getClass().getMethod("keyAssigned", parameterTypes);
			keyAssignedMethod.invoke(parent, arguments);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	private void getMenuItem(DefaultMutableTreeNode node) {
			String menuItemPath = "";
			
			// Starts at 1 to skip the root, then joins the remaining labels with '|' so the result
			// matches the path strings createNodes split. Example: root, A, B, C gives "A|B|C".
			for (int i=1; i < node.getUserObjectPath().length; i++) {
				if (!menuItemPath.equals("")) {
					menuItemPath += "|";
				}
				menuItemPath += (String) node.getUserObjectPath()[i];
			}
			
			for (int i=0; i < Params.navigation.configurableAcceleratorMenuItems.size(); i++) {
				Vector configurableAcceleratorMenuItem = (Vector) Params.navigation.configurableAcceleratorMenuItems.elementAt(i);
				
				// The first entry with an equal path wins; element 1 is its menu name and element
				// 2 its item name, both used by the access check.
				if (((String) configurableAcceleratorMenuItem.elementAt(0)).equals(menuItemPath)) {
					this.menuItemPath = (String) configurableAcceleratorMenuItem.elementAt(0);
					menuName = (String) configurableAcceleratorMenuItem.elementAt(1);
					menuItemName = (String) configurableAcceleratorMenuItem.elementAt(2);
					break;
				}
			}
	}
	
	public void keyPressed(KeyEvent ke) {
		// The modifiers must equal ALT_MASK exactly, so Alt+Shift+F1 or plain F1 does not open
		// help.
		KeyStroke keyStroke = KeyStroke.getKeyStroke(ke.getKeyCode(), ke.getModifiers());
		KeyStroke altF1 = KeyStroke.getKeyStroke(KeyEvent.VK_F1, KeyEvent.ALT_MASK);
		
		if (keyStroke.equals(altF1)) {
			Params.navigation.showHelpPage(dialog, "MenuAccelerators.html");
		}
	}
	
	public void keyReleased(KeyEvent ke) {}
	
	public void keyTyped(KeyEvent ke) {}
	
	public int getAssignmentType() {
		// Returns 1 for remove and 2 for set; 0 comes back only if neither radio button is
		// selected. Set is selected at start, so the default is 2.
		int assignmentType = 0;

		if (removeAssignment.isSelected()) {
			assignmentType = 1;
		}
		if (makeAssignment.isSelected()) {
			assignmentType = 2;
		}

		return assignmentType;
	}
	
	public String getMenuName() {
		return menuName;
	}
	
	public String getMenuItemName() {
		return menuItemName;
	}
	
	public String getMenuItemPath() {
		return menuItemPath;
	}

	public void close() {
		if (dialog != null) {
			dialog.dispose();
		}
	}
}
