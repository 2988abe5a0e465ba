// Stand-in for the Moyosoft Outlook attachment kinds (Outlook is not available here).
package com.moyosoft.connector.ms.outlook.attachment;

public enum AttachmentType
{
    BY_VALUE
}
