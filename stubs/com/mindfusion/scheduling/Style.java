// Stand-in for a MindFusion calendar element style (the MindFusion scheduling library is not
// available here): header brush, fill colour and fonts.
package com.mindfusion.scheduling;

import com.mindfusion.drawing.Brush;
import com.mindfusion.drawing.Color;
import com.mindfusion.drawing.SolidBrush;

import java.awt.Font;

public class Style
{
    private Brush headerBrush;
    private Color fillColor;
    private Font font = new Font(Font.DIALOG, Font.PLAIN, 11);
    private final Font headerFont = new Font(Font.DIALOG, Font.BOLD, 11);

    public Style(Color fillColor)
    {
        this.fillColor = fillColor;
        headerBrush = new SolidBrush(fillColor);
    }

    public Brush getHeaderBrush()
    {
        return headerBrush;
    }

    public void setHeaderBrush(Brush headerBrush)
    {
        this.headerBrush = headerBrush;
    }

    public Color getFillColor()
    {
        return fillColor;
    }

    public void setFillColor(Color fillColor)
    {
        this.fillColor = fillColor;
    }

    public Font getFont()
    {
        return font;
    }

    public void setFont(Font font)
    {
        this.font = font;
    }

    public Font getHeaderFont()
    {
        return headerFont;
    }
}
