// Stand-in for the MindFusion brush (the MindFusion scheduling library is not available here):
// gives the AWT paint that fills a rectangle.
package com.mindfusion.drawing;

import java.awt.Paint;
import java.awt.geom.Rectangle2D;

public abstract class Brush
{
    public abstract Paint toPaint(Rectangle2D bounds);
}
