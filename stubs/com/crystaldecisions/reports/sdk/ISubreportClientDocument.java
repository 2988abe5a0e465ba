// Stand-in for a Crystal Reports SDK subreport (the engine is not available here).
package com.crystaldecisions.reports.sdk;

public class ISubreportClientDocument
{
    private final DatabaseController databaseController = new DatabaseController();

    public DatabaseController getDatabaseController()
    {
        return databaseController;
    }
}
