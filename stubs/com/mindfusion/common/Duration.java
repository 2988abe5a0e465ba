// Stand-in for the MindFusion time span value (the MindFusion scheduling library is not available
// here).
package com.mindfusion.common;

public class Duration
{
    private final int totalSeconds;

    public Duration(int hours, int minutes, int seconds)
    {
        totalSeconds = hours * 3600 + minutes * 60 + seconds;
    }

    public double getTotalMinutes()
    {
        return totalSeconds / 60.0;
    }
}
