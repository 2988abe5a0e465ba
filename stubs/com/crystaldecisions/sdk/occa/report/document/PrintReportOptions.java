// Stand-in for the Crystal Reports SDK print options (the engine is not available here).
package com.crystaldecisions.sdk.occa.report.document;

public class PrintReportOptions
{
    private String printerName;

    public void setPrinterName(String printerName)
    {
        this.printerName = printerName;
    }

    public String getPrinterName()
    {
        return printerName;
    }
}
