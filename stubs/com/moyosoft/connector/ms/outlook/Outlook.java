// Stand-in for the Moyosoft Outlook application (Outlook is not available here): an in-memory
// mail store with empty default folders (Inbox, Outbox, Sent Items, Contacts), shared by every
// Outlook object of the session. Nothing leaves the program through it.
package com.moyosoft.connector.ms.outlook;

import com.moyosoft.connector.com.Dispatch;
import com.moyosoft.connector.ms.outlook.folder.FolderType;
import com.moyosoft.connector.ms.outlook.folder.FoldersCollection;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;

import java.util.EnumMap;
import java.util.Map;

public class Outlook
{
    private static final Map<FolderType, OutlookFolder> defaultFolders = new EnumMap<FolderType, OutlookFolder>(FolderType.class);
    private static final FoldersCollection folders = new FoldersCollection();
    private static final Dispatch application = new Dispatch();

    static
    {
        String[] names = {"Inbox", "Outbox", "Sent Items", "Contacts"};
        for (FolderType type : FolderType.values())
        {
            OutlookFolder folder = new OutlookFolder(names[type.ordinal()]);
            defaultFolders.put(type, folder);
            folders.add(folder);
        }
    }

    public OutlookFolder getDefaultFolder(FolderType type)
    {
        return defaultFolders.get(type);
    }

    /** The top-level folders. */
    public FoldersCollection getFolders()
    {
        return folders;
    }

    public OutlookUser getCurrentUser()
    {
        return new OutlookUser();
    }

    /** The application object; it has no session and no accounts. */
    public Dispatch getApplicationDispatch()
    {
        return application;
    }

    /**
     * Does nothing in this stub, whereas the connector's own dispose ends its link to Outlook.
     */
    public void dispose()
    {
    }
}
