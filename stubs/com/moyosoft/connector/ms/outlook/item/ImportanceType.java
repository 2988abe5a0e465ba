// Stand-in for the Moyosoft Outlook importance levels (Outlook is not available here).
package com.moyosoft.connector.ms.outlook.item;

public enum ImportanceType
{
    LOW, NORMAL, HIGH
}
