// Stand-in for the StandbySoft date selection adapter (the StandbySoft date components are not
// available here): a DateSelectionListener that ignores the event.
package com.standbysoft.component.date.event;

public class DateSelectionAdapter implements DateSelectionListener
{
    public void dateSelectionChanged(DateSelectionEvent e)
    {
    }
}
