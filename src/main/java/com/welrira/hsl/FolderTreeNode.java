/*
 * Swing tree node that holds an Outlook folder and can refresh and build its child nodes.
 */
package com.welrira.hsl;

import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;

import javax.swing.tree.MutableTreeNode;

public interface FolderTreeNode extends MutableTreeNode {
  public void refresh();

  public OutlookFolder getFolder();

  public void createChildrens();
}
