/*
 * Drives the /jm command and its menu through console lines on the test server, then checks the
 * printed lines: files written on enable, the use and gui permissions, the counters, reload, and
 * menu clicks. Each test starts its own server in a fresh folder, and run returns only what was
 * printed since the previous call.
 */
package me.Weldedex.JoinMessage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class CommandTest extends PluginTest {
    private static final String HELP = "[Steve] /jm help - shows this help";
    private static final String NO_PERMISSION = "[JoinMessage] You do not have permission to do that.";

    @Test
    void enableWritesTheFilesAndKeepsEditedOnes() throws Exception {
        String out = start();
        assertTrue(out.contains("|   JoinMessage   |"));
        assertTrue(out.contains("[console] [JoinMessage] MySQL is not connected."));
        assertTrue(file("config.yml").exists() && file("data.yml").exists());
        set("lang.yml", "General.Reload", "Edited");
        set("config.yml", "Permissions.Use", "edited.use");
        // Stopping and starting again over the same folder shows that enable writes files only
        // when they are absent, so the edits made above survive.
        run("stop");
        start();
        assertEquals("Edited", read("lang.yml").getString("General.Reload"));
        assertEquals("edited.use", read("config.yml").getString("Permissions.Use"));
    }

    @Test
    void helpNeedsTheUsePermission() throws Exception {
        start();
        run("join Steve joinmessage.use", "join Alex");
        assertTrue(run("cmd Steve jm").contains(HELP));
        // Both labels print the help, so jm and the long name reach the same command.
        assertTrue(run("cmd Steve joinmessage help").contains(HELP));
        String out = run("cmd Alex jm help");
        assertTrue(out.contains("[Alex] " + NO_PERMISSION));
        assertFalse(out.contains("shows this help"));
    }

    @Test
    void counterShowsTheCountsSavedByJoins() throws Exception {
        start();
        // Steve's second join counts as a join, and his first join plus Alex's make two first
        // joins.
        run("join Steve joinmessage.use", "quit Steve", "join Steve joinmessage.use", "join Alex");
        String out = run("cmd Steve jm counter");
        assertTrue(out.contains("[Steve] First joins: 2"));
        assertTrue(out.contains("[Steve] Joins: 1"));
    }

    @Test
    void reloadShowsEditedTexts() throws Exception {
        start();
        run("join Steve joinmessage.use");
        set("lang.yml", "General.Help", List.of("New help"));
        // The edit does not show until jm reload, so the texts are held in memory between reloads.
        assertTrue(run("cmd Steve jm").contains(HELP));
        assertTrue(run("cmd Steve jm reload").contains("[Steve] [JoinMessage] Files reloaded."));
        assertTrue(run("cmd Steve jm").contains("[Steve] New help"));
        set("config.yml", "Permissions.Use", "other.use");
        // The console reload moves the use permission to other.use, which Steve lacks, so he is
        // refused.
        run("console jm reload");
        assertTrue(run("cmd Steve jm").contains(NO_PERMISSION));
    }

    @Test
    void unknownSubCommandIsInvalid() throws Exception {
        start();
        assertTrue(run("console jm foo").contains("[console] [JoinMessage] Unknown command. Type /jm help."));
    }

    @Test
    void guiOpensTheMenuForPlayersWithThePermission() throws Exception {
        start();
        run("join Steve joinmessage.gui", "join Alex joinmessage.use");
        assertTrue(run("cmd Steve jm gui").contains("[Steve] opened 'JoinMessage Menu' (18 slots): 4: LEVER 'Reload' [Reloads the files];"
                + " 12: BOOK 'Help' [Shows the commands]; 14: HOPPER 'Counter' [Shows the join counters]; 17: BARRIER 'Close' [Closes the menu]"));
        assertTrue(run("console jm gui").contains("[console] [JoinMessage] Only players can open the menu."));
        String out = run("cmd Alex jm gui");
        assertTrue(out.contains("[Alex] " + NO_PERMISSION));
        assertFalse(out.contains("opened"));
    }

    @Test
    void menuClicksRunTheirActionsAndAreCancelled() throws Exception {
        start();
        run("join Steve joinmessage.gui");
        // Each pair is a slot and a line its click must print. The Close slot 17 prints nothing of
        // its own, so it is given an empty text, which any output contains.
        String[][] clicks = {{"12", HELP}, {"4", "[Steve] [JoinMessage] Files reloaded."}, {"14", "[Steve] First joins: 1"}, {"17", ""}};
        for (String[] click : clicks) {
            run("cmd Steve jm gui");
            String out = run("click Steve " + click[0]);
            assertTrue(out.contains(click[1]), out);
            assertTrue(out.contains("[Steve] closed 'JoinMessage Menu'"));
            assertTrue(out.contains("[Steve] sound: UI_BUTTON_CLICK"));
            assertTrue(out.contains("of 'JoinMessage Menu' cancelled"));
        }
        // The last click closed the menu, so this click lands in the player's own inventory and is
        // not cancelled.
        assertTrue(run("click Steve 12").contains("[Steve] click on slot 12 of 'Inventory' not cancelled"));
        run("cmd Steve jm gui");
        // Slot 0 holds no item, yet the click is cancelled, so the whole menu is guarded and not
        // only its buttons.
        assertTrue(run("click Steve 0").contains("[Steve] click on slot 0 of 'JoinMessage Menu' cancelled"));
        config("GUI.Click_Sound", false);
        run("cmd Steve jm gui");
        assertFalse(run("click Steve 17").contains("sound"));
    }
}
