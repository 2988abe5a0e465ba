// Stand-in for a MindFusion schedule item (the MindFusion scheduling library is not available
// here): id, texts and start/end time.
package com.mindfusion.scheduling.model;

import com.mindfusion.common.DateTime;

public class Item
{
    private String id;
    private String headerText = "";
    private String descriptionText = "";
    private DateTime startTime = DateTime.today();
    private DateTime endTime = DateTime.today();

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getHeaderText()
    {
        return headerText;
    }

    public void setHeaderText(String headerText)
    {
        this.headerText = headerText;
    }

    public String getDescriptionText()
    {
        return descriptionText;
    }

    public void setDescriptionText(String descriptionText)
    {
        this.descriptionText = descriptionText;
    }

    public DateTime getStartTime()
    {
        return startTime;
    }

    public void setStartTime(DateTime startTime)
    {
        this.startTime = startTime;
    }

    public DateTime getEndTime()
    {
        return endTime;
    }

    public void setEndTime(DateTime endTime)
    {
        this.endTime = endTime;
    }
}
