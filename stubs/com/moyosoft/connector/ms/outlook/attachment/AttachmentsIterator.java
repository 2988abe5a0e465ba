// Stand-in for the Moyosoft Outlook attachment iterator (Outlook is not available here).
package com.moyosoft.connector.ms.outlook.attachment;

import java.util.Iterator;

public class AttachmentsIterator implements Iterator<OutlookAttachment>
{
    private final Iterator<OutlookAttachment> iterator;

    AttachmentsIterator(Iterator<OutlookAttachment> iterator)
    {
        this.iterator = iterator;
    }

    public boolean hasNext()
    {
        return iterator.hasNext();
    }

    public OutlookAttachment next()
    {
        return iterator.next();
    }

    public OutlookAttachment nextItem()
    {
        return next();
    }
}
