// Stand-in for a MindFusion appointment (the MindFusion scheduling library is not available here).
// The stand-in calendar never lets the user move, resize or edit items in place, so the
// permission setters have nothing to change.
package com.mindfusion.scheduling.model;

public class Appointment extends Item
{
    public void setAllowChangeStart(boolean allow)
    {
    }

    public void setAllowChangeEnd(boolean allow)
    {
    }

    public void setAllowMove(boolean allow)
    {
    }

    public void setLocked(boolean locked)
    {
    }
}
