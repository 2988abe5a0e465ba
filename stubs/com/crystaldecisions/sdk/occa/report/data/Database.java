// Stand-in for the Crystal Reports SDK database of a report (the engine is not available here).
package com.crystaldecisions.sdk.occa.report.data;

public class Database
{
    private final Tables tables = new Tables();

    public Tables getTables()
    {
        return tables;
    }
}
