// Stand-in for the MindFusion named colours (the MindFusion scheduling library is not available
// here).
package com.mindfusion.drawing;

public class Colors
{
    public static final Color Red = new Color(255, 0, 0);
}
