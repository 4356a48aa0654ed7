// The stand-in server's console (stubs/, not part of the plugin): starts the server on a folder,
// loads the plugin from the class path and runs one action a line from standard input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class Console {
    private static final String HELP = "actions: join <name> [perm,perm|-] [x y z [world]] | quit <name> | cmd <name> <command>"
            + " | click <name> <slot> | give <name> <MATERIAL> [armor] | wait <seconds> | console <command> | stop";

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args.length > 0 ? args[0] : "server"), System.out);
        server.loadPlugin();
        server.print("console", HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && run(server, line)) {
        }
    }

    /** Runs one action, then one server tick; false once the server stops. */
    public static boolean run(Server server, String line) {
        if (line.isBlank() || line.trim().startsWith("#")) {
            return true;
        }
        String[] words = line.trim().split(" +");
        try {
            switch (words[0]) {
                case "join" -> server.join(words[1], words.length < 3 || words[2].equals("-") ? List.of() : List.of(words[2].split(",")),
                        new Location(server.getWorld(words.length > 6 ? words[6] : "world"), number(words, 3), number(words, 4), number(words, 5)));
                case "quit" -> server.quit(words[1]);
                case "cmd" -> server.dispatchCommand(server.getPlayer(words[1]), from(words, 2));
                case "console" -> server.dispatchCommand(server.getConsoleSender(), from(words, 1));
                case "click" -> server.click(words[1], Integer.parseInt(words[2]));
                case "give" -> give(server.getPlayer(words[1]), Material.valueOf(words[2].toUpperCase()), words.length > 3);
                case "wait" -> server.getScheduler().tick(Math.round(Double.parseDouble(words[1]) * 20));
                case "stop" -> {
                    server.stop();
                    return false;
                }
                default -> server.print("console", HELP);
            }
        } catch (RuntimeException e) {
            server.print("console", "cannot run '" + line.trim() + "': " + e);
        }
        server.getScheduler().tick(1);
        return true;
    }

    /** The command typed from this word on, without a leading slash. */
    private static String from(String[] words, int index) {
        return String.join(" ", Arrays.copyOfRange(words, Math.min(index, words.length), words.length)).replaceFirst("^/", "");
    }

    private static double number(String[] words, int index) {
        return words.length > index ? Double.parseDouble(words[index]) : 0;
    }

    private static void give(Player player, Material material, boolean armor) {
        if (armor) {
            ItemStack[] contents = player.getInventory().getArmorContents();
            contents[Arrays.asList(contents).indexOf(null)] = new ItemStack(material);
            player.getInventory().setArmorContents(contents);
        } else {
            player.getInventory().addItem(new ItemStack(material));
        }
        player.updateInventory();
    }
}
