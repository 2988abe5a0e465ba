// Stand-in for the Crystal Reports SDK export formats (the engine is not available here).
package com.crystaldecisions.sdk.occa.report.exportoptions;

public enum ReportExportFormat
{
    PDF, MSWord
}
