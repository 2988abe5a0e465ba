// Stand-in for the MindFusion rectangle value (the MindFusion scheduling library is not available
// here).
package com.mindfusion.common;

import java.awt.geom.Rectangle2D;

public class RectangleD extends Rectangle2D.Double
{
    public RectangleD(double x, double y, double width, double height)
    {
        super(x, y, width, height);
    }

    public RectangleD(Rectangle2D rectangle)
    {
        super(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), rectangle.getHeight());
    }
}
