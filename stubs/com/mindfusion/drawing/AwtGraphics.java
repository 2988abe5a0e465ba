// Stand-in for the MindFusion drawing surface handed to custom-draw handlers (the MindFusion
// scheduling library is not available here); draws on a java.awt.Graphics2D.
package com.mindfusion.drawing;

import com.mindfusion.common.RectangleD;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

public class AwtGraphics
{
    private final Graphics2D graphics;

    public AwtGraphics(Graphics2D graphics)
    {
        this.graphics = graphics;
    }

    public void fillRectangle(Brush brush, RectangleD bounds)
    {
        graphics.setPaint(brush.toPaint(bounds));
        graphics.fill(bounds);
    }

    public void drawString(String text, Font font, Brush brush, RectangleD bounds, TextFormat format)
    {
        graphics.setFont(font);
        graphics.setPaint(brush.toPaint(bounds));
        FontMetrics metrics = graphics.getFontMetrics();
        double x = bounds.getX() + (bounds.getWidth() - metrics.stringWidth(text)) * format.getAlignment() / 2;
        double y = bounds.getY() + (bounds.getHeight() - metrics.getHeight()) * format.getLineAlignment() / 2 + metrics.getAscent();
        graphics.drawString(text, (float) x, (float) y);
    }
}
