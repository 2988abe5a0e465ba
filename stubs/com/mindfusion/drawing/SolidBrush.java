// Stand-in for the MindFusion solid brush (the MindFusion scheduling library is not available here).
package com.mindfusion.drawing;

import java.awt.Paint;
import java.awt.geom.Rectangle2D;

public class SolidBrush extends Brush
{
    private final Color color;

    public SolidBrush(Color color)
    {
        this.color = color;
    }

    public Paint toPaint(Rectangle2D bounds)
    {
        return color.toAwtColor();
    }
}
