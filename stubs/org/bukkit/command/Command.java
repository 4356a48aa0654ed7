// Stand-in for a plugin command declared in plugin.yml (stubs/).
package org.bukkit.command;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class Command {
    private final String name;
    private final JavaPlugin plugin;
    private final String usage;
    private CommandExecutor executor;

    public Command(String name, JavaPlugin plugin, String usage) {
        this.name = name;
        this.plugin = plugin;
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** Runs the executor (the plugin when none is set); when it returns false, the usage is sent. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        // A disabled plugin only prints a console line and returns false here, while the server
        // API throws a CommandException instead.
        if (!plugin.isEnabled()) {
            Bukkit.getServer().print("console", "Cannot execute command '" + label + "' in plugin "
                    + plugin.getDescription().getName() + " - plugin is disabled.");
            return false;
        }
        boolean handled;
        try {
            handled = (executor != null ? executor : plugin).onCommand(sender, this, label, args);
        } catch (RuntimeException e) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            Bukkit.getServer().error("Unhandled exception executing command '" + name + "'", e);
            return false;
        }
        if (!handled && usage != null) {
            for (String line : usage.replace("<command>", label).split("\n")) {
                sender.sendMessage(line);
            }
        }
        return handled;
    }
}
