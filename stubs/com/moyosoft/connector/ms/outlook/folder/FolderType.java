// Stand-in for the Moyosoft Outlook default folder kinds (Outlook is not available here).
package com.moyosoft.connector.ms.outlook.folder;

public enum FolderType
{
    INBOX, OUTBOX, SENT_ITEMS, CONTACTS
}
