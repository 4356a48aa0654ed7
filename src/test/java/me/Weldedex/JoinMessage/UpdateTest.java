/*
 * Checks the update check that runs on enable and on joins. publish writes the published version
 * to a local file that the joinmessage.updateUrl property points at; the plugin's version is 1.0,
 * so publishing 1.0 means there is no update.
 */
package me.Weldedex.JoinMessage;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UpdateTest extends PluginTest {

    @Test
    void enableTellsOfANewVersion() throws Exception {
        publish("2.0");
        String out = start();
        assertTrue(out.contains("A new version is available."));
        assertTrue(out.contains("Current version: 1.0"));
    }

    @Test
    void enableTellsOfNoNewVersion() throws Exception {
        assertTrue(start().contains("No new version available."));
    }

    @Test
    void failedCheckDisablesThePlugin() throws Exception {
        // With no file to read, the check throws and the plugin is disabled, so the join gets the
        // game's default line and no first-join text.
        publish(null);
        assertTrue(start().contains("[console] Could not proceed update-checking, plugin disabled!"));
        String out = run("join Steve");
        assertTrue(out.contains("[broadcast] Steve joined the game"));
        assertFalse(out.contains("first time"));
    }

    @Test
    void joinNoticeGoesToPlayersWithThePermission() throws Exception {
        start();
        String out = run("join Steve joinmessage.update");
        assertTrue(out.contains("[Steve] Current version is: 1.0"));
        assertTrue(out.contains("[Steve] Update not available."));
        assertTrue(out.contains("(on click: OPEN_URL https://www.spigotmc.org/resources/81543)"));
        publish("2.0");
        assertTrue(run("join Alex joinmessage.update").contains("[Alex] AN UPDATE IS AVAILABLE"));
        // Bob lacks the update permission, so no version notice reaches him.
        assertFalse(run("join Bob").contains("version"));
        publish(null);
        // A failed check on a join is only logged, and Dan's join message is still sent.
        out = run("join Carl joinmessage.update", "join Dan");
        assertTrue(out.contains("[console] Could not proceed update-checking!"));
        assertTrue(out.contains("[broadcast] Dan joined for the first time!"));
    }
}
