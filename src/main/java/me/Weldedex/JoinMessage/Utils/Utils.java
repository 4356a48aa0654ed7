/*
 * Provides the static colour helper that all messages use, plus a console routine that prints a
 * boxed banner, builds an UpdateChecker for the plugin and reports whether a newer version exists.
 * Both outcomes also print the running version from the plugin description and close the banner.
 * An exception anywhere in that routine disables the plugin.
 */
package me.Weldedex.JoinMessage.Utils;

import me.Weldedex.JoinMessage.JoinMessage;
import me.Weldedex.JoinMessage.Updates.UpdateChecker;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

public class Utils {
	
	/**
	 * Turns '&' colour codes into Minecraft colour codes, so "&aHi" shows "Hi" in green. A text
	 * missing from the lang file stays null.
	 */
	public static String color(String string) {
        return string == null ? null : ChatColor.translateAlternateColorCodes('&', string);
    }
	
	public static void updateMessage() {
		JoinMessage plugin = JoinMessage.getInstance();
		try {
			 // color("") only gives an empty console line, which spaces out the banner.
			 Bukkit.getConsoleSender().sendMessage(color(""));
			 Bukkit.getConsoleSender().sendMessage(color("  &a==================="));
			 Bukkit.getConsoleSender().sendMessage(color("  &a|  &a &eJoinMessage&a   |"));
			 Bukkit.getConsoleSender().sendMessage(color("  &a==================="));
			 Bukkit.getConsoleSender().sendMessage(color(""));
			 Bukkit.getConsoleSender().sendMessage(color("  &aChecking for updates..."));
	         // The checker gets the plugin and a fixed numeric id; a true result from
	         // checkForUpdates selects the newer-version branch.
	         UpdateChecker updater = new UpdateChecker(plugin, 81543);
	         if (updater.checkForUpdates()) {
	        	 Bukkit.getConsoleSender().sendMessage(color("  &cA new version is available. Download at: &ahttps://www.spigotmc.org/resources/81543/"));
	        	 // The version is appended after ChatColor.GREEN, so it prints in green in both
	        	 // branches.
	        	 Bukkit.getConsoleSender().sendMessage(color("  &eCurrent version: " + ChatColor.GREEN + plugin.getDescription().getVersion()));
	        	 Bukkit.getConsoleSender().sendMessage(color(""));
	        	 Bukkit.getConsoleSender().sendMessage(color("  &a==================="));
				 Bukkit.getConsoleSender().sendMessage(color("  &a|  &a &eJoinMessage&a   |"));
				 Bukkit.getConsoleSender().sendMessage(color("  &a==================="));
				 Bukkit.getConsoleSender().sendMessage(color(""));
	         } else {
	        	 Bukkit.getConsoleSender().sendMessage(color("  &aNo new version available. You are using the latest version."));
	        	 Bukkit.getConsoleSender().sendMessage(color("  &eCurrent version: " + ChatColor.GREEN + plugin.getDescription().getVersion()));
	        	 Bukkit.getConsoleSender().sendMessage(color(""));
	        	 Bukkit.getConsoleSender().sendMessage(color("  &a==================="));
				 Bukkit.getConsoleSender().sendMessage(color("  &a|  &a &eJoinMessage&a   |"));
				 Bukkit.getConsoleSender().sendMessage(color("  &a==================="));
				 Bukkit.getConsoleSender().sendMessage(color(""));
	         }
		} catch (Exception e) {
			Bukkit.getConsoleSender().sendMessage(color("&cCould not proceed update-checking, plugin disabled!"));
			Bukkit.getPluginManager().disablePlugin(plugin);	
		}		           
	}

}
