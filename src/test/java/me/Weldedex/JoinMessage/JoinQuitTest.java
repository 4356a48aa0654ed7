/*
 * Checks join and quit handling through console lines on the test server: the message broadcast
 * for new, returning, staff, silent and random cases, range messages, the join extras, saved
 * counters and the player effects. Each config change goes through config, which saves config.yml
 * and runs jm reload, so later joins see it. Players stay known after they quit, so a second join
 * of the same name is a returning join.
 */
package me.Weldedex.JoinMessage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.Test;

class JoinQuitTest extends PluginTest {
    /** The options that join and quit share, each with the line it prints; the inventory ones come first, while the items are there. */
    private static final String[][] EFFECTS = {{"Clear_Inventory_Except_Armor", "[Steve] inventory: armour: [IRON_HELMET, null, null, null]"},
        {"Clear_Inventory", "[Steve] inventory cleared"}, {"Heal", "[Steve] health set to 20.0"}, {"Feed", "[Steve] food level set to 20"},
        {"Level", "[Steve] level set to 0"}, {"Remove_Fire", "[Steve] fire ticks set to 0"}};
    /**
     * Blindness is a join option only, so it is left out of the quit rounds.
     */
    private static final String[] BLINDNESS = {"Blindness", "[Steve] effect given: BLINDNESS for 60 ticks, amplifier 0"};
    private static final String[] REMOVE_EFFECTS = {"Remove_Effects", "[Steve] effect removed: BLINDNESS"};
    /**
     * Prefixes of every effect line; assertOnly counts how many of them appear.
     */
    private static final List<String> EFFECT_LINES = List.of("[Steve] inventory", "[Steve] health", "[Steve] food", "[Steve] level", "[Steve] fire", "[Steve] effect");

    @Test
    void joinMessagesForNewAndReturningPlayers() throws Exception {
        start();
        assertTrue(run("join Steve").contains("[broadcast] Steve joined for the first time!"));
        run("quit Steve");
        assertTrue(run("join Steve").contains("[broadcast] Steve joined the server."));
    }

    @Test
    void joinMessageRules() throws Exception {
        start();
        // Notch's first join gives the first-join text, so he joins and quits once before the op
        // text is checked.
        run("join Notch joinmessage.opjoin", "quit Notch");
        assertTrue(run("join Notch joinmessage.opjoin").contains("[broadcast] The founder Notch joined!"));
        run("quit Notch");
        // Turning Op_Join on switches Notch from the founder line to the staff line.
        config("General.Op_Join", true);
        assertTrue(run("join Notch joinmessage.opjoin").contains("[broadcast] Notch (staff) joined the server."));
        run("quit Notch");
        config("General.Silent_Mode", true);
        // A silent join needs both Silent_Mode and the silent permission; the joiner alone is told
        // and nothing is broadcast.
        String out = run("join Notch joinmessage.opjoin,joinmessage.silent");
        assertTrue(out.contains("[Notch] You joined silently."));
        assertFalse(out.contains("[broadcast]"));
        // With General.JoinMessage off, even the game's default join line is not broadcast.
        config("General.JoinMessage", false);
        assertFalse(run("join Steve").contains("[broadcast]"));
    }

    @Test
    void randomJoinMessagesCycleFromTheLast() throws Exception {
        start();
        config("General.Random_Messages", true);
        config("Join.Join_Message", false);
        // Four joins over three texts: the fourth repeats the first, so the texts come in a fixed
        // cycle and not at random.
        String out = run("join Steve", "join Alex", "join Bob", "join Carl");
        assertTrue(out.contains("[broadcast] Welcome, Steve.\n"), out);
        assertTrue(out.contains("[broadcast] Alex came back.\n"));
        assertTrue(out.contains("[broadcast] Bob is here.\n"));
        assertTrue(out.contains("[broadcast] Welcome, Carl.\n"));
        set("lang.yml", "Join.Random_Join", List.of("Hi, %player_name%."));
        run("console jm reload");
        assertTrue(run("join Dan").contains("[broadcast] Hi, Dan.\n"));
    }

    @Test
    void escapedLineBreaksAndMissingTexts() throws Exception {
        start();
        List<String> keys = List.of("Join.Join", "Join.First_Join", "Join.Silent_Join", "Quit.Quit", "Quit.Silent_Quit");
        for (String key : keys) {
            set("lang.yml", key, key + "\\nline two");
        }
        config("General.Silent_Mode", true);
        // This sequence reaches all five keys: a first join, a quit, a returning join, and Alex's
        // silent join and quit.
        String out = run("join Steve", "quit Steve", "join Steve", "join Alex joinmessage.silent", "quit Alex");
        for (String key : keys) {
            assertTrue(out.contains(key + "\nline two"), out);
        }
        set("lang.yml", "Join.Join", null);
        set("lang.yml", "Quit.Quit", null);
        run("console jm reload");
        // With Join.Join and Quit.Quit removed, the quit and join must not make an event fail with
        // an error.
        assertFalse(run("quit Steve", "join Steve").contains("Could not pass event"));
        // Steve's second and third joins are returning joins, so the counter reaches 2 even though
        // the join text is missing.
        assertEquals(2, read("data.yml").getInt("Data.Join_Counter"));
    }

    @Test
    void rangeMessagesReachPlayersNearbyInTheSameWorld() throws Exception {
        start();
        // Alex is 10 blocks from Steve, Bob is 100 blocks away, and Carl stands at the same point
        // but in the nether, so only Alex is in range and Carl's world must be skipped rather than
        // measured.
        run("join Steve - 0 0 0", "join Alex - 10 0 0", "join Bob - 100 0 0", "join Carl - 0 0 0 nether", "quit Steve");
        config("Join.Range_Message", true);
        config("General.Random_Messages", true);
        String out = run("join Steve - 0 0 0");
        assertTrue(out.contains("[Alex] Steve joined the server."));
        assertFalse(out.contains("[Bob]") || out.contains("[Carl]") || out.contains("[broadcast]"));
        out = run("quit Steve");
        assertTrue(out.contains("[Alex] Steve left the server."));
        assertFalse(out.contains("[Bob]") || out.contains("[Carl]") || out.contains("[broadcast]"));
    }

    @Test
    void joinExtras() throws Exception {
        start();
        for (String option : List.of("Commands", "Private_Message", "Title", "ActionBar", "Sounds", "Particles", "BossBar")) {
            config("Join." + option, true);
        }
        run("join Steve", "quit Steve");
        String out = run("join Steve");
        assertTrue(out.contains("[console] CONSOLE issued server command: /say Welcome Steve"));
        assertTrue(out.contains("[Steve] Welcome to the server, Steve."));
        assertTrue(out.contains("[Steve] title: Welcome / subtitle: Steve (fade in 20, stay 60, fade out 20 ticks)"));
        assertTrue(out.contains("[Steve] action bar: Welcome, Steve (gold)"));
        assertTrue(out.contains("[Steve] sound: ENTITY_PLAYER_LEVELUP"));
        assertTrue(out.contains("[Steve] boss bar shown: Welcome, Steve (BLUE, SOLID)"));
        // The particles come after the broadcast, which the server prints only once the join
        // handler has returned, so they are spawned later than the handler itself.
        assertTrue(out.indexOf("[Steve] particles: 20 HEART") > out.indexOf("[broadcast]"));
        assertFalse(run("wait 4").contains("boss bar hidden"));
        // The boss bar is still shown after wait 4 and is hidden after one more wait, so a delayed
        // task removes it.
        assertTrue(run("wait 1").contains("[Steve] boss bar hidden: Welcome, Steve"));
    }

    @Test
    void joinsSaveCountersAndLastJoin() throws Exception {
        start();
        run("join Steve", "quit Steve", "join Steve", "quit Steve", "join Steve", "join Alex");
        FileConfiguration data = read("data.yml");
        // Players are stored under their name and their offline-mode UUID, which is made from the
        // name.
        String steve = "Players.Steve " + UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes());
        // Steve joined three times, once as a first join, which leaves two joins; Alex's only join
        // adds a second first join.
        assertEquals(2, data.getInt(steve + ".Join_Counter"));
        assertEquals(2, data.getInt("Data.Join_Counter"));
        assertEquals(2, data.getInt("Data.FirstJoin_Counter"));
        assertTrue(data.getString(steve + ".Last_Join").matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        config("Join.Join_Counter", false);
        run("quit Alex", "join Alex");
        // With Join_Counter off, Alex's returning join leaves the total at 2.
        assertEquals(2, read("data.yml").getInt("Data.Join_Counter"));
    }

    @Test
    void joinEffectsEachOnItsOwn() throws Exception {
        start();
        run("join Steve", "give Steve DIAMOND", "give Steve IRON_HELMET armor");
        // Each option is switched on alone and off again before the next one, so a rejoin must
        // print only that option's line.
        for (String[] effect : effects(BLINDNESS, REMOVE_EFFECTS)) {
            config("Join." + effect[0], true);
            run("quit Steve");
            assertOnly(effect[1], run("join Steve"));
            config("Join." + effect[0], false);
        }
    }

    @Test
    void quitEffectsEachOnItsOwn() throws Exception {
        start();
        run("join Steve", "give Steve DIAMOND", "give Steve IRON_HELMET armor", "quit Steve");
        for (String[] effect : effects(REMOVE_EFFECTS)) {
            config("Quit." + effect[0], true);
            // Blindness on join is on only for the Remove_Effects round, so that option has an
            // effect to remove at quit.
            config("Join.Blindness", effect[0].equals("Remove_Effects"));
            run("join Steve");
            assertOnly(effect[1], run("quit Steve"));
            config("Quit." + effect[0], false);
        }
    }

    private static List<String[]> effects(String[]... more) {
        return Stream.concat(Arrays.stream(EFFECTS), Arrays.stream(more)).toList();
    }

    private static void assertOnly(String expected, String out) {
        assertTrue(out.contains(expected), out);
        // Exactly one kind of effect line may appear, so an option that also set off another
        // effect fails.
        assertEquals(1, EFFECT_LINES.stream().filter(out::contains).count(), out);
    }

    @Test
    void quitMessages() throws Exception {
        start();
        run("join Steve");
        assertTrue(run("quit Steve").contains("[broadcast] Steve left the server."));
        run("join Notch");
        assertTrue(run("quit Notch").contains("[broadcast] The founder Notch left."));
        config("Quit.Quit_Message", false);
        run("join Steve");
        // With Quit_Message off, only the plugin's text is gone, so the check looks for that text
        // and not for any broadcast.
        assertFalse(run("quit Steve").contains("left the server."));
        config("Quit.Quit_Message", true);
        config("General.JoinMessage", false);
        run("join Steve");
        assertFalse(run("quit Steve").contains("[broadcast]"));
    }

    @Test
    void quitMessageRules() throws Exception {
        start();
        config("General.Op_Join", true);
        run("join Notch joinmessage.opjoin");
        assertTrue(run("quit Notch").contains("[broadcast] Notch (staff) left the server."));
        config("General.Random_Messages", true);
        // Steve holds the op permission, yet with random messages on he gets a random text; the
        // third quit repeats the first text.
        String out = run("join Steve joinmessage.opjoin", "quit Steve", "join Alex", "quit Alex", "join Bob", "quit Bob");
        assertTrue(out.contains("[broadcast] Bye, Steve.\n"));
        assertTrue(out.contains("[broadcast] Alex is gone.\n"));
        assertTrue(out.contains("[broadcast] Bye, Bob.\n"));
        set("lang.yml", "Quit.Random_Quit", List.of());
        run("console jm reload", "join Alex");
        // With an empty random list, the quit falls back to the normal quit text.
        assertTrue(run("quit Alex").contains("[broadcast] Alex left the server."));
        config("General.Silent_Mode", true);
        run("join Steve joinmessage.silent");
        out = run("quit Steve");
        assertTrue(out.contains("[Steve] You left silently."));
        assertFalse(out.contains("[broadcast]"));
    }
}
