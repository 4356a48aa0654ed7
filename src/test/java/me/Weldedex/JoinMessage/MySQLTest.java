/*
 * Checks the plugin against a MySQL server on localhost: one row per player with points and the
 * last join date, and a report when the server cannot be reached. enableMySQL writes the settings
 * into data.yml before start, because the connection is made during enable.
 */
package me.Weldedex.JoinMessage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

/** Needs the MariaDB server and user that .ci/run sets up. */
class MySQLTest extends PluginTest {

    private void enableMySQL(int port) throws Exception {
        set("data.yml", "MySQL.Enable", true);
        set("data.yml", "MySQL.Host", "localhost");
        set("data.yml", "MySQL.Port", port);
        set("data.yml", "MySQL.Database", "joinmessage");
        set("data.yml", "MySQL.Username", "joinmessage");
        set("data.yml", "MySQL.Password", "joinmessage");
    }

    @Test
    void joinsKeepOneRowAPlayerWithPointsAndDate() throws Exception {
        try (Connection db = DriverManager.getConnection("jdbc:mysql://localhost:3306/joinmessage", "joinmessage", "joinmessage")) {
            // The test's own connection drops the table first, so createTable starts from an empty
            // database and the row checks below are exact.
            db.createStatement().executeUpdate("DROP TABLE IF EXISTS joinmessage");
            enableMySQL(3306);
            String out = start();
            assertTrue(out.contains("[console] [JoinMessage] MySQL is connected."));
            assertTrue(out.contains("[console] [JoinMessage] MySQL table joinmessage is ready."));
            run("join Steve", "quit Steve", "join Steve");
            ResultSet rows = db.createStatement().executeQuery("SELECT NAME, POINTS, LAST_JOIN FROM joinmessage");
            assertTrue(rows.next());
            assertEquals("Steve", rows.getString(1));
            // Two joins give 2 points, and the second join adds no row because the UUID is the
            // key.
            assertEquals(2, rows.getInt(2));
            assertTrue(rows.getString(3).matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d"));
            assertFalse(rows.next());
        }
    }

    @Test
    void unreachableServerIsReported() throws Exception {
        // Nothing listens on port 1, so connecting fails, yet joins still get their messages.
        enableMySQL(1);
        assertTrue(start().contains("[console] [JoinMessage] Could not connect to MySQL"));
        assertTrue(run("join Steve").contains("[broadcast] Steve joined for the first time!"));
    }
}
