// Stand-in for the MindFusion date click event (the MindFusion scheduling library is not available
// here): the date/time of the clicked cell.
package com.mindfusion.scheduling;

import com.mindfusion.common.DateTime;

import java.util.EventObject;

public class ResourceDateEvent extends EventObject
{
    private final DateTime date;
    private final int clicks;

    public ResourceDateEvent(Object source, DateTime date, int clicks)
    {
        super(source);
        this.date = date;
        this.clicks = clicks;
    }

    public DateTime getDate()
    {
        return date;
    }

    public int getClicks()
    {
        return clicks;
    }
}
