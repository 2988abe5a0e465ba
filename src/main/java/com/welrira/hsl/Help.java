/*
 * Opens a help dialog split into a topics tree and an HTML page viewer, centred on the window that
 * opened it. The tree is built once from Params.navigation.menuItemHelpTopics, and topicPages maps
 * its root and each leaf that has a page to a file name. Selecting one of those nodes, the page
 * passed in at construction and any clicked link all load into the same editor pane. Page names
 * are looked up as class resources under Help/, and a name with no matching file shows a fixed
 * placeholder text instead of an error.
 */
package com.welrira.hsl;

import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.Document;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

/**
 * Non-modal help window. On the left the help topics, one per menu item with help
 * (Params.navigation.menuItemHelpTopics) under its menus; on the right the page. Pages are the
 * HTML files in the Help resource folder next to this class, named as the screens name them
 * (e.g. "UserType.html"); a null page shows the contents page, index.html.
 */
class Help implements HyperlinkListener {

    private static final String CONTENTS_PAGE = "index.html";
    /**
     * Shown in place of a page when a topic has no file name or the named file is not among the
     * resources.
     */
    private static final String NO_PAGE = "<html><body><p>There is no help page for this topic yet.</p></body></html>";

    private Window parent;
    private EscapeDialog dialog;
    private JEditorPane pageEditor = new JEditorPane();
    private JTree topicsTree;
    /**
     * Maps tree nodes to page names; menu branches never get an entry, and leaves get one only
     * when their topic has a help URL.
     */
    private Hashtable<DefaultMutableTreeNode, String> topicPages = new Hashtable<DefaultMutableTreeNode, String>();

    Help(JFrame parent, String helpURL) {

        this.parent = parent;
        dialog = new EscapeDialog(parent, "HSL - Help", false);
        createDialog(helpURL);
    }

    Help(EscapeDialog parent, String helpURL) {

        this.parent = parent;
        dialog = new EscapeDialog(parent, "HSL - Help", false);
        createDialog(helpURL);
    }

    private void createDialog(String helpURL) {

        pageEditor.setEditable(false);
        pageEditor.setContentType("text/html");
        pageEditor.setBackground(Color.white);
        pageEditor.addHyperlinkListener(this);

        // The tree must exist before the scroll pane that holds it is built.
        createTopicsTree();

        JScrollPane topicsPane = new JScrollPane(topicsTree);
        topicsPane.setPreferredSize(new Dimension(250, 450));

        JScrollPane pagePane = new JScrollPane(pageEditor);
        pagePane.setPreferredSize(new Dimension(600, 450));

        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, topicsPane, pagePane);

        dialog.getContentPane().add(splitPane, BorderLayout.CENTER);
        // Packing first gives the dialog its real size, which the centring below needs.
        dialog.pack();

        // Centre the dialog on its parent
        Point point = parent.getLocation();
        // Half of each size is subtracted so the centres line up; a 1000 by 800 parent and an 850
        // by 480 dialog give an offset of 75, 160 from the parent's corner.
        int translateX = (parent.getWidth() / 2) - (dialog.getWidth() / 2);
        int translateY = (parent.getHeight() / 2) - (dialog.getHeight() / 2);
        point.translate(translateX, translateY);
        dialog.setLocation(point);

        // The first page is loaded before the dialog becomes visible.
        setHelpURL(helpURL);

        dialog.setVisible(true);
    }

    /**
     * Builds the topics from the "parent|menu|item" paths, one branch per menu and one leaf per
     * item, in menu order.
     */
    private void createTopicsTree() {

        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("Contents");
        topicPages.put(rootNode, CONTENTS_PAGE);

        // menuPaths holds each menu's full path prefix ending in "|", and menuNodes holds the node
        // made for it at the same index, so menus with the same name under different parents stay
        // separate.
        Vector<String> menuPaths = new Vector<String>();
        Vector<DefaultMutableTreeNode> menuNodes = new Vector<DefaultMutableTreeNode>();

        Vector<MenuItemHelpTopic> topics = Params.navigation.menuItemHelpTopics;

        for (int i = 0; i < topics.size(); i++) {
            MenuItemHelpTopic topic = topics.elementAt(i);
            StringTokenizer pathTokenizer = new StringTokenizer(topic.getMenuItemPath(), "|");

            DefaultMutableTreeNode parentNode = rootNode;
            String currentPath = "";

            while (pathTokenizer.hasMoreTokens()) {
                String pathPart = pathTokenizer.nextToken();

                // Every part but the last is a menu. For "File|Setup|Users" the prefixes "File|"
                // and "File|Setup|" each get a branch only once, and "Users" becomes a leaf under
                // the second.
                if (pathTokenizer.hasMoreTokens()) {
                    currentPath += pathPart + "|";

                    int menu = menuPaths.indexOf(currentPath);
                    if (menu == -1) {
                        DefaultMutableTreeNode menuNode = new DefaultMutableTreeNode(pathPart);
                        parentNode.add(menuNode);
                        menuPaths.addElement(currentPath);
                        menuNodes.addElement(menuNode);
                        parentNode = menuNode;
                    } else {
                        parentNode = menuNodes.elementAt(menu);
                    }
                } else {
                    // A leaf is added for every topic, even one without a page; selecting it then
                    // shows the placeholder.
                    DefaultMutableTreeNode topicNode = new DefaultMutableTreeNode(pathPart);
                    parentNode.add(topicNode);
                    if (topic.getHelpURL() != null) {
                        topicPages.put(topicNode, topic.getHelpURL());
                    }
                }
            }
        }

        topicsTree = new JTree(rootNode);
        topicsTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
        renderer.setOpenIcon(Images.openHelpTopicsIcon);
        renderer.setClosedIcon(Images.closedHelpTopicsIcon);
        renderer.setLeafIcon(Images.helpTopicIcon);
        topicsTree.setCellRenderer(renderer);

        topicsTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) topicsTree.getLastSelectedPathComponent();
                // Menus without a page of their own just open or close.
                if (node != null && (node.isLeaf() || node.isRoot())) {
                    if (topicPages.get(node) != null) {
                        setHelpURL(topicPages.get(node));
                    } else {
                        // Clearing the stream description makes a later setPage with the same URL
                        // load it again, since JEditorPane does not reload a URL that matches the
                        // current document's.
                        pageEditor.getDocument().putProperty(Document.StreamDescriptionProperty, null);
                        pageEditor.setText(NO_PAGE);
                    }
                }
            }
        });
    }

    /**
     * Shows the named help page; null shows the contents page.
     */
    public void setHelpURL(String helpURL) {

        if (helpURL == null) {
            helpURL = CONTENTS_PAGE;
        }

        // Resolved relative to this class's package, so pages live in a Help folder beside the
        // class; getResource returns null when no such file exists.
        URL pageURL = Help.class.getResource("Help/" + helpURL);

        if (pageURL == null) {
            pageEditor.getDocument().putProperty(Document.StreamDescriptionProperty, null);
            pageEditor.setText(NO_PAGE);
            return;
        }

        showPage(pageURL);
    }

    private void showPage(URL pageURL) {

        try {
            pageEditor.setPage(pageURL);
        } catch (IOException e) {
            // Load errors are shown in a dialog over the help window rather than thrown.
            JOptionPane.showMessageDialog(dialog, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Links between help pages open in the same window.
     */
    public void hyperlinkUpdate(HyperlinkEvent le) {

        // Only clicks load a page; entering or leaving a link also fires events, which are
        // ignored.
        if (le.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            showPage(le.getURL());
        }
    }
}
