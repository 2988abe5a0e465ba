package com.welrira.hsl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Compares the release of this program with the newest release that has used the database (kept
 * in tblDatabaseVersion, column ReleaseNumber). A newer release recorded there means this copy is
 * out of date and should be updated; a newer program records its own release.
 */
class ReleaseNumber {

    /**
     * The release of this program (as shown in Help > About).
     */
    static final String RELEASE_NUMBER = "3.02.000";

    private ReleaseNumber() {
    }

    /**
     * Throws when tblDatabaseVersion has no row or records a newer release, and returns quietly
     * when the releases are equal. Otherwise it stores RELEASE_NUMBER. SQL errors are rethrown
     * with their state and code.
     */
    static void checkNumber() throws Exception {

        String databaseRelease = null;
        boolean found = false;

        try {
            PreparedStatement ps = Params.db.prepareStatement(" select ReleaseNumber from tblDatabaseVersion");
            ResultSet resultSet = ps.executeQuery();

            // Only the first row is read.
            if (resultSet.next()) {
                found = true;
                databaseRelease = resultSet.getString(1);
            }

            resultSet.close();
            ps.close();
        } catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }

        if (!found) {
            throw new Exception("The database holds no version");
        }

        // A null or blank stored release counts as older, so it is overwritten below.
        if (databaseRelease != null && !databaseRelease.trim().equals("")) {

            int compare = compareReleases(RELEASE_NUMBER, databaseRelease.trim());

            if (compare < 0) {
                throw new Exception("Release " + databaseRelease.trim() + " of HSL has been installed; this copy is release "
                                    + RELEASE_NUMBER + " and should be updated");
            }

            if (compare == 0) {
                return;
            }
        }

        // This program is the newest release to use the database: record it, on a connection of
        // its own so that nothing else is committed with it.
        Connection connection = null;

        try {
            connection = Params.getDBConnection();

            // There is no where clause, so every row of the table gets the new release.
            PreparedStatement ps = connection.prepareStatement(" update tblDatabaseVersion set ReleaseNumber = ?");
            ps.setString(1, RELEASE_NUMBER);
            ps.executeUpdate();
            ps.close();

            connection.commit();
        } catch (SQLException ex) {
            if (connection != null) {
                try {
                    connection.rollback();
                } catch (SQLException e) {
                }
            }
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Compares release numbers part by part as numbers, e.g. 3.10.000 is after 3.9.000. A part
     * that is not a number is compared as text.
     */
    private static int compareReleases(String release1, String release2) {

        // split takes a regular expression, so the dot is escaped; "3.02.000" gives 3, 02 and 000.
        String[] parts1 = release1.split("\\.");
        String[] parts2 = release2.split("\\.");

        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {

            // A missing part counts as 0, so 3.02 equals 3.02.000.
            String part1 = (i < parts1.length) ? parts1[i] : "0";
            String part2 = (i < parts2.length) ? parts2[i] : "0";
            int compare;

            try {
                // Numeric parts ignore leading zeros: 02 equals 2, and 10 comes after 9.
                compare = Integer.compare(Integer.parseInt(part1), Integer.parseInt(part2));
            } catch (NumberFormatException e) {
                // If either part is not a number, both are compared as text, so "9a" comes after
                // "10a".
                compare = part1.compareTo(part2);
            }

            if (compare != 0) {
                return compare;
            }
        }

        return 0;
    }
}
