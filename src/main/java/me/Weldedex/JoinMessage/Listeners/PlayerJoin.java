/*
 * Handles player joins by building the join broadcast and applying the configured join effects.
 * Two handlers share each PlayerJoinEvent. onJoin has the default NORMAL priority, so it runs
 * first: it sets or clears the message, writes counters and timestamps to data.yml, and can record
 * the join through SQLGetter. onJoinMessage has HIGH priority, so it runs later: it can swap in
 * the next random message, or clear the message for silent players. Every text is filled in with
 * PlaceholderAPI for the joining player before use, and most steps are switched on or off by
 * booleans in the plugin config.
 */
package me.Weldedex.JoinMessage.Listeners;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import me.Weldedex.JoinMessage.JoinMessage;
import me.Weldedex.JoinMessage.MySQL.SQLGetter;
import me.Weldedex.JoinMessage.Updates.UpdateChecker;
import me.Weldedex.JoinMessage.Utils.Utils;
import me.clip.placeholderapi.PlaceholderAPI;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class PlayerJoin implements Listener {

	/**
	 * This field is static, so each new PlayerJoin replaces the plugin reference that every
	 * instance uses.
	 */
	private static JoinMessage plugin;
	/**
	 * Countdown index into Join.Random_Join, kept across joins on this instance; 0 means the next
	 * join refills it to the list size.
	 */
	public int broadcastnumber = 0;
	public SQLGetter data;

	/**
	 * The listener registers itself when it is built, so a second instance would run both handlers
	 * twice on every join.
	 */
	public PlayerJoin(JoinMessage plugin) {
		PlayerJoin.plugin = plugin;
		this.data = new SQLGetter();
		Bukkit.getPluginManager().registerEvents(this, plugin);
	}

	/**
	 * HIGH priority runs after onJoin's NORMAL priority, so a random message set here replaces the
	 * one onJoin chose.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onJoinMessage(final PlayerJoinEvent e) { 
		Player p = e.getPlayer();
		List<String> Random_Join = plugin.getLang().getStringList("Join.Random_Join");
		Random_Join = PlaceholderAPI.setPlaceholders(p, Random_Join);
		
		// This returns before broadcastnumber is touched, so while the feature is off the rotation
		// does not advance.
		if (!plugin.getConfig().getBoolean("General.JoinMessage")) {
			e.setJoinMessage(null);
			return;
		}
		// Cycle through the random messages from the last one to the first
		if (this.broadcastnumber == 0 || this.broadcastnumber > Random_Join.size()) {
			// For a list of 3 this is set to 3, so joins use indexes 2, 1 and 0, and then the
			// countdown refills, as it does when a reload has shortened the list.
			this.broadcastnumber = plugin.getLang().getStringList("Join.Random_Join").size();
		}
		// A join message that onJoin cleared stays cleared, and an empty list sets none.
		if (plugin.getConfig().getBoolean("General.Random_Messages") && this.broadcastnumber > 0 && e.getJoinMessage() != null) {
			// Example: with three messages and broadcastnumber 3, this join gets index 2 and the
			// counter drops to 2. %player_name% becomes the display name; the other placeholders
			// were filled in above.
			e.setJoinMessage(Utils.color(Random_Join.get(this.broadcastnumber - 1).replace("%player_name%", p.getDisplayName())));
			this.broadcastnumber--;
		}
		// This check comes last, so silent players never show a random message either.
		if(plugin.getConfig().getBoolean("General.Silent_Mode")) {
			if(p.hasPermission(plugin.getConfig().getString("Permissions.Silent_Mode"))) {
				e.setJoinMessage(null);
			}
		}
	}

	@EventHandler
	public void onJoin(PlayerJoinEvent e) throws IOException {
		
		Player p = e.getPlayer();

		Date now = new Date();
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

		// data.yml is read again on every join and saved after each counter or timestamp write, so
		// edits made to the file between joins are picked up.
		File dataFile = new File(plugin.getDataFolder(), "data.yml");
		FileConfiguration dataConfig = YamlConfiguration.loadConfiguration(dataFile);

		// Every message string is filled in for this player up front, even the ones that the flags
		// below never use.
		String Join = plugin.getLang().getString("Join.Join");
		Join = PlaceholderAPI.setPlaceholders(p, Join);
		String OpJoin = plugin.getLang().getString("Join.Op_Join");
		OpJoin = PlaceholderAPI.setPlaceholders(p, OpJoin);
		String First_Join = plugin.getLang().getString("Join.First_Join");
		First_Join = PlaceholderAPI.setPlaceholders(p, First_Join);
		String Title = plugin.getLang().getString("Join.Title");
		Title = PlaceholderAPI.setPlaceholders(p, Title);
		String SubTitle = plugin.getLang().getString("Join.SubTitle");
		SubTitle = PlaceholderAPI.setPlaceholders(p, SubTitle);
		String Silent_Join = plugin.getLang().getString("Join.Silent_Join");
		Silent_Join = PlaceholderAPI.setPlaceholders(p, Silent_Join);		
		String ActionBar = plugin.getLang().getString("Join.ActionBar");
		ActionBar = PlaceholderAPI.setPlaceholders(p, ActionBar);
		List<String> Commands = plugin.getConfig().getStringList("Settings.Commands");
		Commands = PlaceholderAPI.setPlaceholders(p, Commands);
		List<String> Private_Message = plugin.getLang().getStringList("Join.Private_Message");
		Private_Message = PlaceholderAPI.setPlaceholders(p, Private_Message);
		
		// This flag is read from getData(), not from the main config. It runs before the
		// General.JoinMessage check, so database records still update when join messages are off.
		// Each join adds 1 point and stores the formatted join time.
		if(plugin.getData().getBoolean("MySQL.Enable")) {
			this.data.createPlayer(p);
			this.data.addPoints(p.getUniqueId(), 1);
			this.data.addDate(p.getUniqueId(), format.format(now));
		}
		
		if (!plugin.getConfig().getBoolean("General.JoinMessage")) {
			e.setJoinMessage(null);
			return;
		}
		if (plugin.getConfig().getBoolean("Join.Commands")) {
			// Each entry runs as the console, with its placeholders already filled in for the
			// joining player.
			for (final String str_commands : Commands) {
				Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), str_commands);
			}
		}
		if(plugin.getConfig().getBoolean("Join.Private_Message")) {
			for (final String str_pm : Private_Message) {
				p.sendMessage(str_pm);
			}
		}
		if (plugin.getConfig().getBoolean("Join.Last_Join")) {
			final String Last_Join = format.format(now);
			// The key combines name and UUID, as in Players.<name> (<uuid>).Last_Join, so a player
			// who changes name starts a new entry.
			dataConfig.set("Players." + p.getName() + " (" + p.getUniqueId() + ")" + ".Last_Join", Last_Join);
			dataConfig.save(dataFile);
		}		
		if (plugin.getConfig().getBoolean("Join.Title")) {
			p.sendTitle(Title, SubTitle);
		}
		if (plugin.getConfig().getBoolean("Join.ActionBar")) {
			// Settings.ActionBar_Color must be the name of a ChatColor constant, such as GREEN;
			// valueOf throws for any other text.
			p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new ComponentBuilder(ActionBar).color(ChatColor.valueOf(plugin.getConfig().getString("Settings.ActionBar_Color"))).create());
		}
		if (plugin.getConfig().getBoolean("Join.Sounds")) {
			// Settings.Sound_Type must likewise match a Sound constant name; volume and pitch are
			// both 1.
			p.playSound(p.getLocation(), Sound.valueOf(plugin.getConfig().getString("Settings.Sound_Type")), 1, 1);
		}
		if (plugin.getConfig().getBoolean("Join.Particles")) {
			// The spawn is deferred to a scheduled task on the main thread. The location is read
			// when the task runs, and the particles spread 1.2 blocks on each axis around it.
			p.getServer().getScheduler().runTask(plugin, () -> {
				p.spawnParticle(Particle.valueOf(plugin.getConfig().getString("Settings.Particle_Type")), p.getLocation(),	plugin.getConfig().getInt("Settings.Particle_Amount"), 1.2, 1.2, 1.2);
			});
		}
		if (plugin.getConfig().getBoolean("Join.Clear_Inventory")) {
			p.getInventory().clear();
		}
		if (plugin.getConfig().getBoolean("Join.Heal")) {
			// setHealth throws for any value outside 0 to the player's maximum health.
			p.setHealth(plugin.getConfig().getInt("Settings.Heal_Amount"));
		}
		if (plugin.getConfig().getBoolean("Join.Feed")) {
			p.setFoodLevel(plugin.getConfig().getInt("Settings.Feed_Amount"));
		}
		if (plugin.getConfig().getBoolean("Join.Level")) {
			p.setLevel(plugin.getConfig().getInt("Settings.Level_Amount"));
		}
		if (plugin.getConfig().getBoolean("Join.Remove_Fire")) {
			p.setFireTicks(0);
		}
		if (plugin.getConfig().getBoolean("Join.Clear_Inventory_Except_Armor")) {
			// The armour is copied first because clear() also empties the armour slots. It is put
			// back afterwards, and updateInventory resends the inventory to the client.
			ItemStack[] armorContents = p.getInventory().getArmorContents().clone();
			p.getInventory().clear();
			p.getInventory().setArmorContents(armorContents);
			p.updateInventory();
        }
		if (plugin.getConfig().getBoolean("Join.Remove_Effects")) {
			for (PotionEffect active_effect : p.getActivePotionEffects()) {
				p.removePotionEffect(active_effect.getType());
			}
		}
		if (plugin.getConfig().getBoolean("Join.Blindness")) { 
			// The duration is set in seconds and converted to ticks, and the amplifier is 1-based.
			// For example, Blindness_Duration 5 and Blindness_Amplifier 1 give 100 ticks of
			// Blindness I (amplifier 0).
			p.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS,
					plugin.getConfig().getInt("Settings.Blindness_Duration") * 20,
					plugin.getConfig().getInt("Settings.Blindness_Amplifier") - 1));
		}
		if (plugin.getConfig().getBoolean("Join.Join_Message")) {
			// hasPlayedBefore is false only on a player's first join, and that join takes the
			// First_Join branch.
			if (p.hasPlayedBefore()) {
				// Turns a literal backslash-n from the language file into a real line break.
				Join = Join.replace("\\n", "\n");
				// %plugin_prefix% is replaced by the General.JoinMessage language string, then the
				// player's display name is filled in and the whole text coloured.
				e.setJoinMessage(Utils.color(Join.replace("%plugin_prefix%",
						plugin.getLang().getString("General.JoinMessage")).replace("%player_name%", p.getDisplayName())));
				if (plugin.getConfig().getBoolean("Join.Join_Counter")) {
					// getInt returns 0 for a missing key, so a player's first counted join stores
					// 1. The server-wide counter and the per-player counter each grow by one and
					// are saved together.
					final int Join_Counter = dataConfig.getInt("Data.Join_Counter");
					final int PlayerJoin_Counter = dataConfig.getInt("Players." + p.getName() + " (" + p.getUniqueId() + ")" + ".Join_Counter") + 1;
					dataConfig.set("Players." + p.getName() + " (" + p.getUniqueId() + ")" + ".Join_Counter", PlayerJoin_Counter);
					dataConfig.set("Data.Join_Counter", Join_Counter + 1);
					dataConfig.save(dataFile);
				}
				// With General.Op_Join on, holders of the Op_Join permission get this message in place
				// of the one set just above.
				if(plugin.getConfig().getBoolean("General.Op_Join") && p.hasPermission(plugin.getConfig().getString("Permissions.Op_Join"))) {
					e.setJoinMessage(Utils.color(OpJoin.replace("%plugin_prefix%", plugin.getLang().getString("General.JoinMessage")).replace("%player_name%", p.getDisplayName())));
				}
				if (plugin.getConfig().getBoolean("Join.Range_Message")) {
					// The range is read as a whole number of blocks and compared with the
					// straight-line distance.
					double maxDist = plugin.getConfig().getInt("Settings.Message_Range");
					for(Player online_players : Bukkit.getOnlinePlayers()) {
						// The joining player is in this list at distance 0. So with a non-negative
						// range the broadcast is always cleared, and nearby players get the
						// message directly. Players in other worlds are out of range, since
						// distance across worlds throws.
						if(p.getWorld().equals(online_players.getWorld()) && p.getLocation().distance(online_players.getLocation()) <= maxDist) {
							online_players.sendMessage(Utils.color(Join));
							e.setJoinMessage(null);
						}
					}
				}
			} else if (plugin.getConfig().getBoolean("Join.FirstJoin_Message")) {
				First_Join = First_Join.replace("\\n", "\n");
				e.setJoinMessage(Utils.color(First_Join.replace("%plugin_prefix%",
						plugin.getLang().getString("General.JoinMessage")).replace("%player_name%", p.getDisplayName())));
				if (plugin.getConfig().getBoolean("Join.FirstJoin_Counter")) {
					// Only a server-wide count of first joins is kept; no per-player entry is
					// written.
					final int FirstJoin_Counter = dataConfig.getInt("Data.FirstJoin_Counter");
					dataConfig.set("Data.FirstJoin_Counter", FirstJoin_Counter + 1);
					dataConfig.save(dataFile);
				}
			}
			// This runs after either branch, so a silent joiner's broadcast is cleared whatever
			// message was set above, and only that player sees Silent_Join.
			if(plugin.getConfig().getBoolean("General.Silent_Mode")) { 
				if(p.hasPermission(plugin.getConfig().getString("Permissions.Silent_Mode"))) {
					Silent_Join = Silent_Join.replace("\\n", "\n");
					p.sendMessage(Utils.color(Silent_Join.replace("%plugin_prefix%",
							plugin.getLang().getString("General.JoinMessage")).replace("%player_name%", p.getDisplayName())));
					e.setJoinMessage(null);
				}
			}
			// This block sits inside Join.Join_Message, so the update notice reaches permitted
			// players only while join messages are on.
			if(plugin.getConfig().getBoolean("General.Update_Notification")) {
				if(p.hasPermission(plugin.getConfig().getString("Permissions.Update_Notification"))){

				TextComponent UpdateYes = new TextComponent(Utils.color("&c" + ChatColor.BOLD + "AN UPDATE IS AVAILABLE"));
				TextComponent UpdateNo = new TextComponent(Utils.color("&a" + ChatColor.BOLD + "&aUpdate not available. You are using the latest version."));
				final TextComponent link = new TextComponent(ChatColor.GREEN + "" + ChatColor.BOLD + "https://www.spigotmc.org/resources/81543");
				
				p.sendMessage(Utils.color("&7------------------------[&cJoinMessage&7]------------------------"));
				p.sendMessage("");
				
				link.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://www.spigotmc.org/resources/81543"));
					
				p.sendMessage(Utils.color("&7Current version is: " + Utils.color("&a" + org.bukkit.ChatColor.BOLD + plugin.getDescription().getVersion())));
				p.sendMessage("");
				
				try {
					// 81543 is the same resource id as in the link. A failure in the check is
					// caught and logged to the console, and the rest of the notice is still sent.
					UpdateChecker updater = new UpdateChecker(plugin, 81543);
		            if (updater.checkForUpdates()) {
		            	p.spigot().sendMessage(UpdateYes);
		            }
		            else {
		            	p.spigot().sendMessage(UpdateNo);
		            }
		        } catch (Exception e1) {
					Bukkit.getConsoleSender().sendMessage(Utils.color("&cCould not proceed update-checking!"));
		        }
				p.sendMessage("");
				p.sendMessage(Utils.color("&7If a new version &cis available&7, &cdownload &7the latest version &cfrom the link below&7."));
				p.sendMessage(Utils.color("&7To upload all the &cnews from the updates&7, you need to &cdelete the old folder&7."));
				p.sendMessage("");
				p.sendMessage(Utils.color("&7Click on the link to open SpigotMC"));
				p.spigot().sendMessage(link);
				p.sendMessage("");
				p.sendMessage(Utils.color("&7------------------------[&cJoinMessage&7]------------------------"));
				}
			}
		}
	}
}
