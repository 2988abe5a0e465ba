// Stand-in for the Crystal Reports SDK subreport controller (the engine is not available here).
// The stand-in cannot read subreports out of a .rpt file, so the list of names is empty.
package com.crystaldecisions.reports.sdk;

import com.crystaldecisions.sdk.occa.report.lib.IStrings;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

import java.util.LinkedHashMap;
import java.util.Map;

public class SubreportController
{
    private final Map<String, ISubreportClientDocument> subreports = new LinkedHashMap<String, ISubreportClientDocument>();

    public IStrings getSubreportNames()
    {
        IStrings names = new IStrings();
        names.addAll(subreports.keySet());
        return names;
    }

    public ISubreportClientDocument getSubreport(String name) throws ReportSDKException
    {
        ISubreportClientDocument subreport = subreports.get(name);
        if (subreport == null)
        {
            throw new ReportSDKException("No subreport named " + name);
        }
        return subreport;
    }
}
