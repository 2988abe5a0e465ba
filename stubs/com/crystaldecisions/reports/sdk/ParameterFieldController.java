// Stand-in for the Crystal Reports SDK parameter field controller (the engine is not available
// here). Keeps the parameter values set on the report.
package com.crystaldecisions.reports.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class ParameterFieldController
{
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    /** Sets a parameter of the main report ("") or of the named subreport. */
    public void setCurrentValue(String subreportName, String parameterName, Object value)
    {
        values.put(subreportName.equals("") ? parameterName : subreportName + "." + parameterName, value);
    }

    public Map<String, Object> getCurrentValues()
    {
        return values;
    }
}
