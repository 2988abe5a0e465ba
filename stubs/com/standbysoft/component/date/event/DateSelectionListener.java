// Stand-in for the StandbySoft date selection listener (the StandbySoft date components are not
// available here).
package com.standbysoft.component.date.event;

import java.util.EventListener;

public interface DateSelectionListener extends EventListener
{
    /** The selected date of the source picker has changed. */
    void dateSelectionChanged(DateSelectionEvent e);
}
