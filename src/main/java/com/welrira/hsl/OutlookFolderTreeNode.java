/*
 * Tree node for one Outlook folder, labelled with the folder's name, whose children come from that
 * folder's subfolders.
 */
package com.welrira.hsl;

import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;

class OutlookFolderTreeNode extends AbstractFolderTreeNode
{
	private OutlookFolder mFolder;
	
	public OutlookFolderTreeNode(OutlookFolder folder)
	{
		super(folder.getName());
		mFolder = folder;
	}
	
	public void createChildrens()
	{
		// Folders without subfolders get no children built.
		if (mFolder != null && mFolder.hasChildren())
		{
			createChildrens(mFolder.getFolders());
		}
	}
	
	public OutlookFolder getFolder()
	{
		return mFolder;
	}
	
	/**
	 * This node is a leaf exactly when its folder has no subfolders.
	 */
	public boolean isLeaf()
	{
		if (mFolder != null)
		{
			return !mFolder.hasChildren();
		}
		
		return false;
	}


	
	

}
