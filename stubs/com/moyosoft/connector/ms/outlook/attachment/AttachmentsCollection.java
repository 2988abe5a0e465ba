// Stand-in for the Moyosoft Outlook attachment list of a mail (Outlook is not available here).
package com.moyosoft.connector.ms.outlook.attachment;

import java.util.ArrayList;

public class AttachmentsCollection extends ArrayList<OutlookAttachment>
{
    public AttachmentsIterator iterator()
    {
        return new AttachmentsIterator(super.iterator());
    }
}
