// Stand-in for the MindFusion calendar listener (the MindFusion scheduling library is not
// available here).
package com.mindfusion.scheduling;

import java.util.EventListener;

public interface CalendarListener extends EventListener
{
    /** An item was clicked. */
    void itemClick(ItemMouseEvent e);

    /** A free cell (a date/time) was clicked. */
    void dateClick(ResourceDateEvent e);

    /** An element chosen with AwtCalendar.setCustomDraw has just been drawn. */
    void draw(DrawEvent e);
}
