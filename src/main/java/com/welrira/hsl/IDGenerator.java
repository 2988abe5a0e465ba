package com.welrira.hsl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Hands out the next number of a counter kept in tblNextID, one row per (TableName, ColumnName)
 * pair. It runs on its own connection, Params.nextID_db, and commits every number at once, so a
 * number is never handed out twice, even when the caller's own transaction rolls back.
 */
class IDGenerator {

    /**
     * Next primary key for table.column. A counter that does not exist yet starts after the
     * highest value already in the table.
     */
    public static synchronized long getID(String table, String column) throws Exception {
        // Seeding from the table lets a new counter carry on after keys that were written before
        // the counter row existed.
        return next(table, column, true);
    }

    /**
     * Next number of a named reference counter, e.g. ("tblPOSStockItem", "RotationNumber") or
     * ("tblProduct", productCodeStem). A new counter starts at 1.
     */
    public static synchronized long getReference(String table, String reference) throws Exception {
        return next(table, reference, false);
    }

    private static long next(String tableName, String columnName, boolean seedFromTable) throws Exception {

        // Commits and rollbacks below act only on this connection, so they never commit or undo
        // the caller's pending work.
        Connection db = Params.nextID_db;
        long nextID = 0;

        try {
            // The update locks the counter row until the commit below, so two users never get
            // the same number.
            PreparedStatement update = db.prepareStatement("update tblNextID set NextID = NextID + 1 where TableName = ? and ColumnName = ?");
            int updated;
            try {
                update.setString(1, tableName);
                update.setString(2, columnName);
                updated = update.executeUpdate();
            } finally {
                update.close();
            }

            // No row was updated, so this counter does not exist yet. The new row stores the
            // number handed out now, so the next update moves it one past. For example, with a
            // highest ID of 41, this call returns 42 and stores 42, and the next call returns 43.
            if (updated == 0) {
                if (seedFromTable) {
                    nextID = getMaxID(db, tableName, columnName);
                }
                // For a reference counter nextID is still 0 here, so it starts at 1.
                nextID++;

                PreparedStatement insert = db.prepareStatement("insert into tblNextID (TableName, ColumnName, NextID) values (?, ?, ?)");
                try {
                    insert.setString(1, tableName);
                    insert.setString(2, columnName);
                    insert.setLong(3, nextID);
                    insert.executeUpdate();
                } finally {
                    insert.close();
                }
            } else {
                // Reads back the incremented value inside the same transaction, while the update
                // still holds the row lock.
                PreparedStatement select = db.prepareStatement("select NextID from tblNextID where TableName = ? and ColumnName = ?");
                try {
                    select.setString(1, tableName);
                    select.setString(2, columnName);
                    ResultSet resultSet = select.executeQuery();
                    if (resultSet.next()) {
                        nextID = resultSet.getLong(1);
                    }
                    resultSet.close();
                } finally {
                    select.close();
                }
            }

            // The commit releases the row lock and makes the number permanent before the caller
            // uses it.
            db.commit();
        } catch (SQLException ex) {
            try {
                // The rollback undoes a half-done increment or insert. A failed rollback is
                // ignored, so the original error is the one reported.
                db.rollback();
            } catch (SQLException e) {
            }
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        return nextID;
    }

    /**
     * Table and column are names chosen by the program, never user input; identifiers cannot be
     * passed as parameters. Read uncommitted ("with ur"), so that rows the caller has changed but
     * not yet committed on Params.db don't keep this connection waiting.
     */
    private static long getMaxID(Connection db, String tableName, String columnName) throws SQLException {

        long maxID = 0;

        Statement statement = db.createStatement();
        try {
            // MAX over an empty table is SQL NULL, which getLong reads as 0, so the first key
            // becomes 1.
            ResultSet resultSet = statement.executeQuery("select max(" + columnName + ") from " + tableName + " with ur");
            if (resultSet.next()) {
                maxID = resultSet.getLong(1);
            }
            resultSet.close();
        } finally {
            statement.close();
        }

        return maxID;
    }
}
