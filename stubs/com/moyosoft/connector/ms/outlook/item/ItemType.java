// Stand-in for the Moyosoft Outlook item types (Outlook is not available here).
package com.moyosoft.connector.ms.outlook.item;

public enum ItemType
{
    MAIL, CONTACT
}
