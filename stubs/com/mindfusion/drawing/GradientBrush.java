// Stand-in for the MindFusion linear gradient brush (the MindFusion scheduling library is not
// available here). The angle is in degrees: 0 runs left to right, 90 top to bottom.
package com.mindfusion.drawing;

import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

public class GradientBrush extends Brush
{
    private final Color color1;
    private final Color color2;
    private int angle;

    public GradientBrush(Color color1, Color color2)
    {
        this.color1 = color1;
        this.color2 = color2;
    }

    public void setAngle(int angle)
    {
        this.angle = angle;
    }

    public Paint toPaint(Rectangle2D bounds)
    {
        double dx = Math.cos(Math.toRadians(angle)) * bounds.getWidth() / 2;
        double dy = Math.sin(Math.toRadians(angle)) * bounds.getHeight() / 2;
        return new GradientPaint((float) (bounds.getCenterX() - dx), (float) (bounds.getCenterY() - dy), color1.toAwtColor(),
            (float) (bounds.getCenterX() + dx), (float) (bounds.getCenterY() + dy), color2.toAwtColor());
    }
}
