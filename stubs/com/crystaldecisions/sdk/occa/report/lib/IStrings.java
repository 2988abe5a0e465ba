// Stand-in for the Crystal Reports SDK string list (the engine is not available here).
package com.crystaldecisions.sdk.occa.report.lib;

import java.util.ArrayList;

public class IStrings extends ArrayList<String>
{
    public String getString(int index)
    {
        return get(index);
    }
}
