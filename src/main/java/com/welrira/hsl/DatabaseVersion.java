package com.welrira.hsl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Checks that the database has the layout this program was built for. The database records its
 * version in tblDatabaseVersion (column Version, one row); a database of another version must be
 * converted (or the program changed) before the program may use it.
 */
class DatabaseVersion {

    /**
     * The database version this program works with.
     */
    static final String VERSION = "3.02";

    /**
     * Only static members, so no instance is made.
     */
    private DatabaseVersion() {
    }

    static void checkVersion() throws Exception {

        String databaseVersion = null;

        try {
            PreparedStatement ps = Params.db.prepareStatement(" select Version from tblDatabaseVersion");
            ResultSet resultSet = ps.executeQuery();

            // Only the first row is read. Any further rows are ignored.
            if (resultSet.next()) {
                databaseVersion = resultSet.getString(1);
            }

            resultSet.close();
            ps.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        if (databaseVersion == null || databaseVersion.trim().equals("")) {
            throw new Exception("The database holds no version");
        }

        // Compared as text after trimming, so "3.2" does not match "3.02".
        if (!databaseVersion.trim().equals(VERSION)) {
            throw new Exception("The database is version " + databaseVersion.trim() + " but this program needs version " + VERSION);
        }
    }
}
