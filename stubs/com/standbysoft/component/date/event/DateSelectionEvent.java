// Stand-in for the StandbySoft date selection event (the StandbySoft date components are not
// available here).
package com.standbysoft.component.date.event;

import java.util.EventObject;

public class DateSelectionEvent extends EventObject
{
    public DateSelectionEvent(Object source)
    {
        super(source);
    }
}
