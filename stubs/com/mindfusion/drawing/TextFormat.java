// Stand-in for the MindFusion text format (the MindFusion scheduling library is not available
// here): horizontal and vertical alignment, 0 = near, 1 = centre, 2 = far.
package com.mindfusion.drawing;

public class TextFormat
{
    private final int alignment;
    private final int lineAlignment;

    public TextFormat(int alignment, int lineAlignment)
    {
        this.alignment = alignment;
        this.lineAlignment = lineAlignment;
    }

    public int getAlignment()
    {
        return alignment;
    }

    public int getLineAlignment()
    {
        return lineAlignment;
    }
}
