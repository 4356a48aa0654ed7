/*
 * Plugin entry point. On enable it stores itself in a static field for getInstance(), registers
 * the listeners and the joinmessage command, writes the default config if it is missing, and has
 * the configuration manager load the language and data files. When MySQL.Enable is true in the
 * data file, it sets up the connection and creates the table; otherwise it logs that MySQL is not
 * connected.
 */
package me.Weldedex.JoinMessage;

import me.Weldedex.JoinMessage.Events.ClickEvent;
import me.Weldedex.JoinMessage.Listeners.JoinEvent;
import me.Weldedex.JoinMessage.Listeners.LeaveEvent;
import me.Weldedex.JoinMessage.Managers.CommandManager;
import me.Weldedex.JoinMessage.Managers.ConfigurationManager;
import me.Weldedex.JoinMessage.MySQL.MySQL;
import me.Weldedex.JoinMessage.MySQL.SQLGetter;
import me.Weldedex.JoinMessage.Utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class JoinMessage extends JavaPlugin implements Listener {

    private final ConfigurationManager CM = ConfigurationManager.getInstance();
    public MySQL SQL;
    public SQLGetter data;
    private static JoinMessage instance;
    @Override
    public void onEnable() {
        // Set first, because handlers reach the plugin through getInstance() and would get null
        // before this assignment.
        instance = this;

        registerEvents();
        registerCommands();

        saveDefaultConfig();

        CM.setup();

        this.SQL = new MySQL();
        this.data = new SQLGetter();

        // The MySQL switch is read from the data file, so CM.setup() must already have run.
        if (getData().getBoolean("MySQL.Enable")) {
            SQL.mysqlSetup();
            data.createTable();
        }else {
            Bukkit.getConsoleSender().sendMessage(Utils.color("[JoinMessage] &cMySQL is not connected."));
        }

        Utils.updateMessage();
    }

    @Override
    public void onDisable() {
        Bukkit.getConsoleSender().sendMessage(Utils.color("[JoinMessage] Plugin successfully disabled."));
    }

    private void registerEvents() {
        getServer().getPluginManager().registerEvents(this, this);
        getServer().getPluginManager().registerEvents(new JoinEvent(), this);
        getServer().getPluginManager().registerEvents(new LeaveEvent(), this);
        // One CommandManager is registered here as a listener and a second one serves as the
        // command executor, so the two do not share instance fields.
        getServer().getPluginManager().registerEvents(new CommandManager(), this);
        getServer().getPluginManager().registerEvents(new ClickEvent(), this);
    }

    private void registerCommands() {
        getCommand("joinmessage").setExecutor(new CommandManager());
    }

    public FileConfiguration getLang() {
        return CM.getLang();
    }

    public FileConfiguration getData() {
        return CM.getData();
    }

    public static JoinMessage getInstance() {
        return instance;
    }
}
