/*
 * Handles the /joinmessage and /jm commands. A first argument of "gui" opens an 18-slot menu of
 * four labelled items for players who hold the GUI permission. Other calls need the Use permission
 * and then print help, show the join counters or reload settings. All text comes from the lang
 * file and is colour-translated through Utils.color, with %plugin_prefix% replaced by the
 * General.JoinMessage entry. Counters are read from the data file, and a reload refreshes the main
 * config and then runs setup on the shared ConfigurationManager instance.
 */
package me.Weldedex.JoinMessage.Managers;

import java.util.ArrayList;
import java.util.List;

import me.Weldedex.JoinMessage.JoinMessage;
import me.Weldedex.JoinMessage.Utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CommandManager implements CommandExecutor, Listener {

	/**
	 * Shared ConfigurationManager taken once when this executor is created; the reload subcommand
	 * calls setup on it.
	 */
	private final ConfigurationManager CM = ConfigurationManager.getInstance();
	
	/**
	 * The config, lang and data files are fetched again on every call rather than kept in fields.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		JoinMessage plugin = JoinMessage.getInstance();
		FileConfiguration configFile = plugin.getConfig();
		FileConfiguration langFile = plugin.getLang();
		FileConfiguration dataFile = plugin.getData();
		final List<String> Help = langFile.getStringList("General.Help");
		final List<String> Counter = langFile.getStringList("General.Counter");
		final List<String> Help_Lore = langFile.getStringList("GUI.Help_Lore");
		final List<String> Reload_Lore = langFile.getStringList("GUI.Reload_Lore");
		final List<String> Counter_Lore = langFile.getStringList("GUI.Counter_Lore");
		final List<String> Close_Lore = langFile.getStringList("GUI.Close_Lore");
		// Only these two labels are handled; any other label skips every branch and reaches the
		// final return false.
		if (label.equalsIgnoreCase("joinmessage") || label.equalsIgnoreCase("jm")) {
			// The gui check runs before the Use permission check, so opening the menu needs only
			// the GUI permission.
			if(args.length > 0 && args[0].equalsIgnoreCase("gui")) {
				if(sender.hasPermission(configFile.getString("Permissions.GUI"))) {
					if(sender instanceof Player) {
					Player p = (Player) sender;		
					Inventory gui = Bukkit.createInventory(p, 18, Utils.color(langFile.getString("GUI.Name")));
					// Items
					ItemStack help = new ItemStack(Material.BOOK);
					ItemStack reload = new ItemStack(Material.LEVER);
					ItemStack counter = new ItemStack(Material.HOPPER);
					ItemStack close = new ItemStack(Material.BARRIER);
					// Item meta
					ItemMeta help_meta = help.getItemMeta();
					help_meta.setDisplayName(Utils.color(langFile.getString("GUI.Item_Help")));
					ArrayList<String> help_lore = new ArrayList<>();
					// Each lore line from the lang list is colour-translated one at a time; an
					// empty list gives the item no lore lines.
					for(String str_help: Help_Lore) {
						help_lore.add(Utils.color(str_help));
					}
					help_meta.setLore(help_lore);
					help.setItemMeta(help_meta);
					ItemMeta reload_meta = reload.getItemMeta();
					reload_meta.setDisplayName(Utils.color(langFile.getString("GUI.Item_Reload")));
					ArrayList<String> reload_lore = new ArrayList<>();
					for(String str_reload: Reload_Lore) {
						reload_lore.add(Utils.color(str_reload));
					}
					reload_meta.setLore(reload_lore);
					reload.setItemMeta(reload_meta);
					ItemMeta counter_meta = counter.getItemMeta();
					counter_meta.setDisplayName(Utils.color(langFile.getString("GUI.Item_Counter")));
					ArrayList<String> counter_lore = new ArrayList<>();
					for(String str_counter: Counter_Lore) {
						counter_lore.add(Utils.color(str_counter));
					}
					counter_meta.setLore(counter_lore);
					counter.setItemMeta(counter_meta);
					ItemMeta close_meta = close.getItemMeta();
					close_meta.setDisplayName(Utils.color(langFile.getString("GUI.Item_Close")));
					ArrayList<String> close_lore = new ArrayList<>();
					for(String str_close: Close_Lore) {
						close_lore.add(Utils.color(str_close));
					}
					close_meta.setLore(close_lore);
					close.setItemMeta(close_meta);
					// Items
					gui.setItem(12, help);
					gui.setItem(4, reload);
					gui.setItem(14, counter);
					gui.setItem(17, close);
					// Open the GUI to player
					p.openInventory(gui);
					} else {
						// A sender that is not a player gets no menu; the General.Console text is
						// written to the server console instead.
						Bukkit.getConsoleSender().sendMessage(Utils.color(langFile.getString("General.Console").replace("%plugin_prefix%", langFile.getString("General.JoinMessage"))));
					}
					return true;
				} else {
					sender.sendMessage(Utils.color(langFile.getString("General.Permission").replace("%plugin_prefix%", langFile.getString("General.JoinMessage"))));
					return false;
				}
			} else {
			if (!sender.hasPermission(configFile.getString("Permissions.Use"))) {
				sender.sendMessage(Utils.color(langFile.getString("General.Permission").replace("%plugin_prefix%", langFile.getString("General.JoinMessage"))));
				return true;
			} else {
			// With no arguments the help lines are shown, the same as with "help".
			if (args.length == 0) {
				for (String str_help: Help) {
					sender.sendMessage(Utils.color(str_help));
				}
				return true;
			} else if (args.length > 0){
				if (args[0].equalsIgnoreCase("help")) {
					for (String str_help: Help) {
						sender.sendMessage(Utils.color(str_help));
					}
					return true;
				} else if(args[0].equalsIgnoreCase("counter")) {
					for (String str_counter: Counter) {
						// Placeholders are replaced after colour translation; for example, a
						// Data.FirstJoin_Counter of 7 turns "%FirstJoin_Counter%" into "7", and a
						// missing key reads as 0.
						sender.sendMessage(Utils.color(str_counter).replace("%FirstJoin_Counter%",String.valueOf(dataFile.getInt("Data.FirstJoin_Counter"))).replace("%Join_Counter%",String.valueOf(dataFile.getInt("Data.Join_Counter"))));
					}
					return true;
				} else if(args[0].equalsIgnoreCase("reload")) {
					// Literal backslash-n pairs in the lang text become real line breaks. The
					// message is sent before the reload, so it uses the lang text loaded before
					// this command.
					String reloadLang = langFile.getString("General.Reload").replace("\\n", "\n");
					sender.sendMessage(Utils.color(reloadLang.replace("%plugin_prefix%", langFile.getString("General.JoinMessage"))));
					// The main config is reloaded first, then ConfigurationManager setup runs.
					plugin.reloadConfig();
					CM.setup();
					return true;
				} else {
					// Unknown subcommands get the Invalid_Command message and then fall through to
					// the final return false.
					sender.sendMessage(Utils.color(langFile.getString("General.Invalid_Command").replace("%plugin_prefix%", langFile.getString("General.JoinMessage"))));
				}
			}
		}
		}
		}
		return false;
	}
}
