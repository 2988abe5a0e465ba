package com.welrira.hsl;

import com.moyosoft.connector.ms.outlook.folder.FoldersCollection;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node of an Outlook folder tree, labelled with the folder name. Subclasses say which
 * folders are their children through createChildrens().
 */
abstract class AbstractFolderTreeNode extends DefaultMutableTreeNode implements FolderTreeNode
{
	AbstractFolderTreeNode(String name)
	{
		super(name);
	}

	/**
	 * Drops the child nodes and builds them again from the folders.
	 */
	public void refresh()
	{
		// The old children go first, so a refresh does not add a second set of nodes.
		removeAllChildren();
		createChildrens();
	}

	/**
	 * Adds one child node for every folder of the collection.
	 */
	protected void createChildrens(FoldersCollection folders)
	{
		for (OutlookFolder folder : folders)
		{
			// Each folder gets a new node, so child nodes from before a refresh are never reused.
			add(new OutlookFolderTreeNode(folder));
		}
	}
}
