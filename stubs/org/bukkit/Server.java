// Stand-in for the game server that loads the plugin (stubs/, not part of the plugin). It loads the
// plugin named by plugin.yml on the class path, runs its commands, events and tasks, keeps the
// players, and prints what the console and each player see, one line each.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File folder;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler(this);
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    /** Everyone who has joined, kept after they quit, as the server keeps player data. */
    private final Map<String, Player> players = new HashMap<>();
    private final List<Player> online = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("console", message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };
    private JavaPlugin plugin;

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.server = this;
    }

    /** Prints one line that the named viewer sees, colour codes dropped. */
    public void print(String viewer, String text) {
        out.println("[" + viewer + "] " + ChatColor.stripColor(text));
    }

    public void error(String message, Throwable error) {
        print("console", message);
        error.printStackTrace(out);
    }

    /** Creates the plugin that plugin.yml names, registers its commands and enables it. */
    @SuppressWarnings("unchecked")
    public void loadPlugin() throws Exception {
        Map<String, Object> description;
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new PluginDescriptionFile(name, String.valueOf(description.get("version"))), new File(folder, "plugins/" + name));
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
        declared.forEach((label, properties) -> {
            Command command = new Command(label, plugin, (String) properties.get("usage"));
            commands.put(label.toLowerCase(), command);
            for (Object alias : (List<Object>) properties.getOrDefault("aliases", List.of())) {
                commands.put(alias.toString().toLowerCase(), command);
            }
        });
        print("console", "Enabling " + name + " v" + plugin.getDescription().getVersion());
        try {
            plugin.setEnabled(true);
        } catch (RuntimeException e) {
            error("Error occurred while enabling " + name, e);
            pluginManager.disablePlugin(plugin);
        }
    }

    public void stop() {
        print("console", "Stopping the server");
        pluginManager.disablePlugin(plugin);
    }

    public World getWorld(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    /** A player joins with these permissions at this place; the join message is broadcast. */
    public void join(String name, Collection<String> permissions, Location location) {
        Player player = players.computeIfAbsent(name, n -> new Player(this, n));
        player.join(permissions, location);
        online.add(player);
        PlayerJoinEvent event = new PlayerJoinEvent(player, ChatColor.YELLOW + name + " joined the game");
        pluginManager.callEvent(event);
        broadcast(event.getJoinMessage());
    }

    public void quit(String name) {
        Player player = getPlayer(name);
        player.closeInventory();
        PlayerQuitEvent event = new PlayerQuitEvent(player, ChatColor.YELLOW + name + " left the game");
        pluginManager.callEvent(event);
        broadcast(event.getQuitMessage());
        online.remove(player);
    }

    /** The player clicks a slot of the view that they have open. */
    public void click(String name, int slot) {
        Player player = getPlayer(name);
        InventoryView view = player.getOpenInventory();
        InventoryClickEvent event = new InventoryClickEvent(view, slot, player);
        pluginManager.callEvent(event);
        print(name, "click on slot " + slot + " of '" + view.getTitle() + "' " + (event.isCancelled() ? "cancelled" : "not cancelled"));
    }

    private void broadcast(String message) {
        if (message != null) {
            print("broadcast", message);
        }
    }

    /** Runs a command line as typed by the sender; a line that names no plugin command is only logged. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) {
            print("console", sender.getName() + " issued server command: /" + line.trim());
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public Command getPluginCommand(String name) {
        return commands.get(name);
    }

    public Player getPlayer(String name) {
        for (Player player : online) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        throw new IllegalArgumentException(name + " is not online");
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(online);
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }
}
