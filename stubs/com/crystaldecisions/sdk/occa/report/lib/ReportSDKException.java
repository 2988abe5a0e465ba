// Stand-in for the Crystal Reports SDK exception of the same name (the engine is not available here).
package com.crystaldecisions.sdk.occa.report.lib;

public class ReportSDKException extends Exception
{
    public ReportSDKException(String message)
    {
        super(message);
    }
}
