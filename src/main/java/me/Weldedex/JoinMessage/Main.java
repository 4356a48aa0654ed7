/*
 * Plugin entry point: on enable it writes the default config, constructs the join and leave
 * handlers with this plugin, and sets up the configuration manager. It then prints a console
 * banner and runs an update check, and disables the plugin if that check throws. Commands under
 * the joinmessage or jm label are answered from the language file held by the shared configuration
 * manager. That manager's lang and data files also back the two getters. The static instance is
 * assigned first in onEnable, so other classes can reach the plugin through getInstance once
 * enabling has started.
 */
package me.Weldedex.JoinMessage;

import java.util.List;

import me.Weldedex.JoinMessage.Events.PlayerJoin;
import me.Weldedex.JoinMessage.Events.PlayerLeave;
import me.Weldedex.JoinMessage.Managers.ConfigurationManager;
import me.Weldedex.JoinMessage.Updates.UpdateChecker;
import me.Weldedex.JoinMessage.Utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
	
	/**
	 * Fetched when the plugin object is constructed, before onEnable, so onEnable and the reload
	 * subcommand both call setup on this same shared manager.
	 */
	private ConfigurationManager configurationManager = ConfigurationManager.getInstance();
	private static Main instance;
	
	@Override
	public void onEnable() {
		instance = this;
		// Runs before the handlers and setup so that config.yml exists on disk before later
		// getConfig reads.
		saveDefaultConfig();
		new PlayerJoin(this);
		new PlayerLeave(this);
		configurationManager.setup();
		
		try {
			Bukkit.getConsoleSender().sendMessage(Utils.color(""));
			Bukkit.getConsoleSender().sendMessage(Utils.color("  &a===================")); 
			Bukkit.getConsoleSender().sendMessage(Utils.color("  &a|  &a &eJoinMessage&a   |")); 
			Bukkit.getConsoleSender().sendMessage(Utils.color("  &a===================")); 
			Bukkit.getConsoleSender().sendMessage(Utils.color(""));
			Bukkit.getConsoleSender().sendMessage(Utils.color("  &aChecking for updates..."));           
  			// If the check throws, control jumps to the catch below, which disables the whole
  			// plugin; a false result only prints the up-to-date banner.
  			UpdateChecker updater = new UpdateChecker(this, 81543); //Setup your plugin's spigot id
  			if (updater.checkForUpdates()) {             
  				Bukkit.getConsoleSender().sendMessage(Utils.color("  &cA new version is available. Download at: &ahttps://www.spigotmc.org/resources/81543/"));              
  				Bukkit.getConsoleSender().sendMessage(Utils.color("  &eCurrent version: " + ChatColor.GREEN + getDescription().getVersion()));
  				Bukkit.getConsoleSender().sendMessage(Utils.color(""));
  				Bukkit.getConsoleSender().sendMessage(Utils.color("  &a==================="));
  				Bukkit.getConsoleSender().sendMessage(Utils.color("  &a|  &a &eJoinMessage&a   |")); 
  				Bukkit.getConsoleSender().sendMessage(Utils.color("  &a==================="));
  				Bukkit.getConsoleSender().sendMessage(Utils.color(""));
  			
	     } else {        
	        	Bukkit.getConsoleSender().sendMessage(Utils.color("  &aNo new version available. You are using the latest version."));
	        	Bukkit.getConsoleSender().sendMessage(Utils.color("  &eCurrent version: " + ChatColor.GREEN + getDescription().getVersion()));
		        Bukkit.getConsoleSender().sendMessage(Utils.color(""));
		        Bukkit.getConsoleSender().sendMessage(Utils.color("  &a==================="));
		        Bukkit.getConsoleSender().sendMessage(Utils.color("  &a|  &a &eJoinMessage&a   |")); 
		        Bukkit.getConsoleSender().sendMessage(Utils.color("  &a==================="));
				Bukkit.getConsoleSender().sendMessage(Utils.color(""));      
	     }			
 		} catch (Exception e) {
            Bukkit.getConsoleSender().sendMessage(Utils.color("&cCould not proceed update-checking, plugin disabled!"));
            Bukkit.getPluginManager().disablePlugin(this);
       } 
	}
	
	@Override
	public void onDisable() {
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {	
		// Both lists are read on every call, even for labels this method does not handle.
		List<String> Help = getLang().getStringList("General.Help");
		List<String> Counter = getLang().getStringList("General.Counter");
		
		if (label.equalsIgnoreCase("joinmessage") || label.equalsIgnoreCase("jm")) {
			// The permission node comes from config.yml, so it follows reloadConfig; a sender
			// without it gets the message and a true return, so no usage text is shown.
			if (!sender.hasPermission(getConfig().getString("Permissions.Use"))) {
				// Turns the two-character sequence backslash n written in the language file into a
				// real line break, then substitutes the plugin prefix.
				String text = getLang().getString("General.Permission").replace("\\n", "\n");
				sender.sendMessage(Utils.color(text.replace("%plugin_prefix%", getLang().getString("General.JoinMessage"))));
				return true;
			}
			if (args.length == 0) {
				for (String h : Help) {
					sender.sendMessage(Utils.color(h));
				}
				return true;
				}
			if (args.length > 0) {
				if (args[0].equalsIgnoreCase("reload")) {
				// The message is built before reloadConfig and setup run, so it comes from the
				// language data loaded before the reload.
				String text = getLang().getString("General.Reload").replace("\\n", "\n");
				sender.sendMessage(Utils.color(text.replace("%plugin_prefix%", getLang().getString("General.JoinMessage"))));
				reloadConfig();
				configurationManager.setup();
				return true;
				}
			}
			if (args.length > 0 && args[0].equalsIgnoreCase("help")) {
				for (String h : Help) {
					sender.sendMessage(Utils.color(h));
				}
			return true;
			}
			if (args.length > 0 && args[0].equalsIgnoreCase("counter")) {
				for (String c : Counter) {
					// Colour codes are translated before the counters are substituted; for
					// example, '&aJoins: %Join_Counter%' with Data.Join_Counter at 12 becomes
					// green 'Joins: 12', and a missing key gives 0.
					sender.sendMessage(Utils.color(c)
							.replace("%FirstJoin_Counter%", String.valueOf(getData().getInt("Data.FirstJoin_Counter")))
							.replace("%Join_Counter%", String.valueOf(getData().getInt("Data.Join_Counter"))));
				}
			return true;
			}
		}
		// Also reached for an unknown subcommand under a handled label, and Bukkit then shows the
		// command's usage text.
		return false;
	}
	
	public FileConfiguration getLang() {
		return configurationManager.getLang();
	}
	
	public FileConfiguration getData() {
		return configurationManager.getData();
	}
	
	/**
	 * Returns null if called before onEnable.
	 */
	public static Main getInstance() {
		return instance;
	}
}
