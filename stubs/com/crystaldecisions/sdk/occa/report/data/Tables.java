// Stand-in for the Crystal Reports SDK table list (the engine is not available here). The stand-in
// cannot read the tables out of a .rpt file, so a report's list starts empty.
package com.crystaldecisions.sdk.occa.report.data;

import java.util.ArrayList;

public class Tables extends ArrayList<ITable>
{
    public ITable getTable(int index)
    {
        return get(index);
    }
}
