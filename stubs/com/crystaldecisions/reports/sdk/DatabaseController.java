// Stand-in for the Crystal Reports SDK database controller (the engine is not available here).
// Keeps the database of the report and the table locations set on it.
package com.crystaldecisions.reports.sdk;

import com.crystaldecisions.sdk.occa.report.data.Database;
import com.crystaldecisions.sdk.occa.report.data.ITable;

public class DatabaseController
{
    private final Database database = new Database();

    public Database getDatabase()
    {
        return database;
    }

    /** Puts newTable in the place of oldTable. */
    public void setTableLocation(ITable oldTable, ITable newTable)
    {
        int index = database.getTables().indexOf(oldTable);
        if (index >= 0)
        {
            database.getTables().set(index, newTable);
        }
    }
}
