// Stand-in for the MindFusion custom-draw event (the MindFusion scheduling library is not available
// here): the element just drawn (its custom-draw flag), its date, text, bounds and style, and the
// surface to draw on.
package com.mindfusion.scheduling;

import com.mindfusion.common.DateTime;
import com.mindfusion.common.RectangleD;
import com.mindfusion.drawing.AwtGraphics;

import java.util.EventObject;

public class DrawEvent extends EventObject
{
    private final long element;
    private final DateTime date;
    private final String text;
    private final RectangleD bounds;
    private final Style style;
    private final AwtGraphics graphics;

    public DrawEvent(Object source, long element, DateTime date, String text, RectangleD bounds, Style style, AwtGraphics graphics)
    {
        super(source);
        this.element = element;
        this.date = date;
        this.text = text;
        this.bounds = bounds;
        this.style = style;
        this.graphics = graphics;
    }

    public long getElement()
    {
        return element;
    }

    public DateTime getDate()
    {
        return date;
    }

    public String getText()
    {
        return text;
    }

    public RectangleD getBounds()
    {
        return bounds;
    }

    public Style getStyle()
    {
        return style;
    }

    public AwtGraphics getGraphics()
    {
        return graphics;
    }
}
