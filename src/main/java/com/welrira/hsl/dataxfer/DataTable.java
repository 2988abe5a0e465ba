package com.welrira.hsl.dataxfer;

/**
 * One database table taking part in a data transfer (export, import or clear down): its name, a
 * description for progress messages and the names of its key columns.
 */
public class DataTable {

    private String tableName;
    private String tableDescription;
    /**
     * Stored and returned as given, so changes a caller makes to the array show here.
     */
    private String[] keys;

    public DataTable(String tableName, String tableDescription, String[] keys) {

        this.tableName = tableName;
        this.tableDescription = tableDescription;
        this.keys = keys;
    }

    public String getTableName() {
        return tableName;
    }

    public String getTableDescription() {
        return tableDescription;
    }

    public String[] getKeys() {
        return keys;
    }
}
