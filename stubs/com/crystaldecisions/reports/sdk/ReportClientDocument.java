// Stand-in for the Crystal Reports SDK report document (the Crystal Reports engine is not available
// here). It records the report file and the values the program sets on it, and renders them as a
// plain text summary (getReportText) for printing, exporting and the program's report viewer.
package com.crystaldecisions.reports.sdk;

import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

public class ReportClientDocument
{
    private String reportPath;
    private final DatabaseController databaseController = new DatabaseController();
    private final DataDefController dataDefController = new DataDefController();
    private final SubreportController subreportController = new SubreportController();
    private final PrintOutputController printOutputController = new PrintOutputController(this);

    public void open(String reportPath, int openOptions) throws ReportSDKException
    {
        if (!new File(reportPath).isFile())
        {
            throw new ReportSDKException("Cannot open report file: " + reportPath);
        }
        this.reportPath = reportPath;
    }

    /** Nothing is held open by the stand-in. */
    public void close()
    {
    }

    public DatabaseController getDatabaseController()
    {
        return databaseController;
    }

    public DataDefController getDataDefController()
    {
        return dataDefController;
    }

    public SubreportController getSubreportController()
    {
        return subreportController;
    }

    public PrintOutputController getPrintOutputController()
    {
        return printOutputController;
    }

    /** The report name and its parameter values, one per line. */
    public String getReportText()
    {
        StringBuilder text = new StringBuilder();
        text.append("Report: ").append(new File(reportPath).getName()).append('\n');
        text.append("(Crystal Reports is not installed: summary of the report request)\n\n");
        for (Map.Entry<String, Object> entry : dataDefController.getParameterFieldController().getCurrentValues().entrySet())
        {
            Object value = entry.getValue();
            if (value instanceof Date)
            {
                value = DateFormat.getDateInstance().format((Date) value);
            }
            text.append(entry.getKey()).append(": ").append(value).append('\n');
        }
        text.append("\nProduced: ").append(DateFormat.getDateTimeInstance().format(new Date())).append('\n');
        return text.toString();
    }
}
