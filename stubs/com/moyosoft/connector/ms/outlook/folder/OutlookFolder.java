// Stand-in for a Moyosoft Outlook folder (Outlook is not available here): a named folder holding
// its subfolders and items in memory.
package com.moyosoft.connector.ms.outlook.folder;

import com.moyosoft.connector.ms.outlook.contact.OutlookContact;
import com.moyosoft.connector.ms.outlook.item.ItemType;
import com.moyosoft.connector.ms.outlook.mail.OutlookMail;

import java.util.ArrayList;
import java.util.List;

public class OutlookFolder
{
    private final String name;
    private final FoldersCollection folders = new FoldersCollection();
    private final List<Object> items = new ArrayList<Object>();

    public OutlookFolder(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public FoldersCollection getFolders()
    {
        return folders;
    }

    public boolean hasChildren()
    {
        return !folders.isEmpty();
    }

    /** The saved, sent or displayed items of this folder. */
    public List<Object> getItems()
    {
        return items;
    }

    /** A new item of this folder; it joins getItems() when it is saved, sent or displayed. */
    public Object createItem(ItemType type)
    {
        if (type == ItemType.MAIL)
        {
            return new OutlookMail(this);
        }
        return new OutlookContact(this);
    }
}
