/*
 * Unnamed root node of the Outlook folder tree, which builds its children from the whole folder
 * collection given at construction.
 */
package com.welrira.hsl;

import com.moyosoft.connector.ms.outlook.folder.FoldersCollection;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;

class OutlookFolderRootNode extends AbstractFolderTreeNode
{
	private FoldersCollection mFolders;
	
	public OutlookFolderRootNode(FoldersCollection folders)
	{
		super("");
		mFolders = folders;
	}

	
	
	public void createChildrens()
	{
		createChildrens(mFolders);
	}
	
	public boolean isLeaf()
	{
		return false;
	}


	/**
	 * The root wraps no single folder, so this returns null.
	 */
	public OutlookFolder getFolder()
	{
		
		return null;
	}
	
	
}
