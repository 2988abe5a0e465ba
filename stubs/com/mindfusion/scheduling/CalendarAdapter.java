// Stand-in for the MindFusion calendar adapter (the MindFusion scheduling library is not available
// here): a CalendarListener that ignores every event.
package com.mindfusion.scheduling;

public class CalendarAdapter implements CalendarListener
{
    public void itemClick(ItemMouseEvent e)
    {
    }

    public void dateClick(ResourceDateEvent e)
    {
    }

    public void draw(DrawEvent e)
    {
    }
}
