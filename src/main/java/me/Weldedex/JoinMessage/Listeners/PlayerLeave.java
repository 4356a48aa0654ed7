/*
 * Handles player quits in the same way as joins. onQuit runs first at NORMAL priority: it sets the
 * quit broadcast and applies the configured quit effects. onQuitMessages runs later at HIGH
 * priority and can replace the message with the next entry from Quit.Random_Quit, or clear it for
 * silent players. Texts are filled in with PlaceholderAPI for the leaving player. The
 * broadcastnumber countdown belongs to this instance and carries over from one quit to the next.
 */
package me.Weldedex.JoinMessage.Listeners;

import java.util.List;

import me.Weldedex.JoinMessage.JoinMessage;
import me.Weldedex.JoinMessage.Utils.Utils;
import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

public class PlayerLeave implements Listener {

	private static JoinMessage plugin;
	/**
	 * Counts down through Quit.Random_Quit; it is refilled to the list size when it reaches 0 or
	 * is larger than a shortened list.
	 */
	public int broadcastnumber = 0;

	/**
	 * Like PlayerJoin, it registers itself when built, so each extra instance adds another pair of
	 * handlers.
	 */
	public PlayerLeave(final JoinMessage plugin) {
		PlayerLeave.plugin = plugin;
		Bukkit.getPluginManager().registerEvents(this, plugin);
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onQuitMessages(final PlayerQuitEvent e) {
		Player p = e.getPlayer();
		List<String> Random_Quit = plugin.getLang().getStringList("Quit.Random_Quit");
		Random_Quit = PlaceholderAPI.setPlaceholders(p, Random_Quit);
		
		if (!plugin.getConfig().getBoolean("General.JoinMessage")) {
			e.setQuitMessage(null);
			return;
		}
		// Cycle through the random messages from the last one to the first
		if (this.broadcastnumber == 0 || this.broadcastnumber > Random_Quit.size()) {
			this.broadcastnumber = plugin.getLang().getStringList("Quit.Random_Quit").size();
		}
		// A quit message that onQuit cleared stays cleared, and an empty list sets none.
		if (plugin.getConfig().getBoolean("General.Random_Messages") && this.broadcastnumber > 0 && e.getQuitMessage() != null) {
			// With two messages, the first quit uses index 1 and the next uses index 0, then the
			// countdown refills to 2.
			e.setQuitMessage(Utils.color(Random_Quit.get(this.broadcastnumber - 1).replace("%player_name%", p.getDisplayName())));
			this.broadcastnumber--;
		}
		if(plugin.getConfig().getBoolean("General.Silent_Mode")) {
			if(p.hasPermission(plugin.getConfig().getString("Permissions.Silent_Mode"))) {
				e.setQuitMessage(null);
			}
		}
	}

	@EventHandler
	public void onQuit(final PlayerQuitEvent e) {
		Player p = e.getPlayer();
		String Quit = plugin.getLang().getString("Quit.Quit");
		Quit = PlaceholderAPI.setPlaceholders(p, Quit);
		String Silent_Quit = plugin.getLang().getString("Quit.Silent_Quit");
		Silent_Quit = PlaceholderAPI.setPlaceholders(p, Silent_Quit);
		String OpQuit = plugin.getLang().getString("Quit.Op_Quit");
		OpQuit = PlaceholderAPI.setPlaceholders(p, OpQuit);
		
		// General.JoinMessage also governs quits: when it is false, no quit message is shown and
		// no quit effect runs.
		if (!plugin.getConfig().getBoolean("General.JoinMessage")) {
			e.setQuitMessage(null);
			return;
		}
		// Turning Quit_Message off also skips every quit effect below, because this returns before
		// them.
		if (!plugin.getConfig().getBoolean("Quit.Quit_Message")) {
			e.setQuitMessage(null);
			return;
		}
		// This uses the General.Op_Join switch and the Op_Join permission. The early return skips
		// every quit effect below for these players.
		if(plugin.getConfig().getBoolean("General.Op_Join") && p.hasPermission(plugin.getConfig().getString("Permissions.Op_Join"))) {
			e.setQuitMessage(Utils.color(OpQuit.replace("%plugin_prefix%",plugin.getLang().getString("General.JoinMessage")).replace("%player_name%", p.getDisplayName())));
			return;
		}
		if (plugin.getConfig().getBoolean("Quit.Clear_Inventory")) {
			p.getInventory().clear();
		}
		if (plugin.getConfig().getBoolean("Quit.Heal")) {
			p.setHealth(plugin.getConfig().getInt("Settings.Heal_Amount"));
		}
		if (plugin.getConfig().getBoolean("Quit.Feed")) {
			p.setFoodLevel(plugin.getConfig().getInt("Settings.Feed_Amount"));
		}
		if (plugin.getConfig().getBoolean("Quit.Level")) {
			p.setLevel(plugin.getConfig().getInt("Settings.Level_Amount"));
		}
		if (plugin.getConfig().getBoolean("Quit.Remove_Fire")) {
			p.setFireTicks(0);
		}
		if (plugin.getConfig().getBoolean("Quit.Clear_Inventory_Except_Armor")) {
			// The armour is copied before clear() empties every slot, and then put back.
			final ItemStack[] armorContents = p.getInventory().getArmorContents().clone();
			p.getInventory().clear();
			p.getInventory().setArmorContents(armorContents);
			p.updateInventory();
		}
		if (plugin.getConfig().getBoolean("Quit.Remove_Effects")) {
			for (PotionEffect active_effect : p.getActivePotionEffects()) {
				p.removePotionEffect(active_effect.getType());
			}
		}
		if (plugin.getConfig().getBoolean("Quit.Quit_Message")) {
			// Turns a literal backslash-n from the language file into a real line break, before
			// the prefix and display name are filled in.
			Quit = Quit.replace("\\n", "\n");
			e.setQuitMessage(Utils.color(Quit.replace("%plugin_prefix%",plugin.getLang().getString("General.JoinMessage")).replace("%player_name%", p.getDisplayName())));
		}
		// This is gated by the Join.Range_Message flag. The quitting player is at distance 0, so
		// the broadcast is cleared whenever the range is non-negative. Players in other worlds are
		// out of range, since distance across worlds throws.
		if (plugin.getConfig().getBoolean("Join.Range_Message")) {
			double maxDist = plugin.getConfig().getInt("Settings.Message_Range");
			for(Player online_players : Bukkit.getOnlinePlayers()) {
				if(p.getWorld().equals(online_players.getWorld()) && p.getLocation().distance(online_players.getLocation()) <= maxDist) {
					online_players.sendMessage(Utils.color(Quit));
					e.setQuitMessage(null);
				}
			}
		}
		// Only the permission is checked here, not General.Silent_Mode. Holders get Silent_Quit
		// privately, and the broadcast is cleared even after any range sending above.
		if (p.hasPermission(plugin.getConfig().getString("Permissions.Silent_Mode"))) {
			Silent_Quit = Silent_Quit.replace("\\n", "\n");
			p.sendMessage(Utils.color(Silent_Quit.replace("%plugin_prefix%",
					plugin.getLang().getString("General.JoinMessage")).replace("%player_name%", p.getDisplayName())));
			e.setQuitMessage(null);
		}
	}
}
