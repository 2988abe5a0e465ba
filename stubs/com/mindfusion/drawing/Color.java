// Stand-in for the MindFusion drawing colour (the MindFusion scheduling library is not available
// here).
package com.mindfusion.drawing;

public class Color
{
    private final java.awt.Color color;

    public Color(int red, int green, int blue)
    {
        color = new java.awt.Color(red, green, blue);
    }

    public java.awt.Color toAwtColor()
    {
        return color;
    }
}
