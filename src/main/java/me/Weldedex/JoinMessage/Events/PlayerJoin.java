/*
 * Reacts to a player joining through two listener methods that read the plugin's config and lang
 * files. onJoin runs at the default priority: it applies the configured join actions to the player
 * and sets the join or first-join text. onJoinMessage then runs at HIGH and may replace that text
 * with the next entry of a rotating list. Both methods clear the broadcast when join messages are
 * off or a silent-mode player joins. Players with the update permission also get a version notice
 * with a clickable link.
 */
package me.Weldedex.JoinMessage.Events;

import me.Weldedex.JoinMessage.Main;
import me.Weldedex.JoinMessage.Updates.UpdateChecker;
import me.Weldedex.JoinMessage.Utils.Utils;
import me.clip.placeholderapi.PlaceholderAPI;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Particle;
import org.bukkit.Sound;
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
	 * Static, so every instance reads the plugin passed to the most recent constructor call.
	 */
	private static Main plugin;
	/**
	 * Per-instance position in the random message list; it counts down from the list size, and 0
	 * means the next join restarts from the end.
	 */
	public int broadcastnumber = 0;
	
	/**
	 * Stores the plugin and registers this instance, so both handlers run on every join from
	 * construction on.
	 */
	public PlayerJoin(Main plugin) {
		PlayerJoin.plugin = plugin;
		Bukkit.getPluginManager().registerEvents(this, plugin);
	}

 
	    /**
	     * HIGH runs after onJoin's NORMAL priority, so the random message set here overrides the
	     * one set there.
	     */
	    @EventHandler(priority = EventPriority.HIGH)
	    public void onJoinMessage(final PlayerJoinEvent e) {
	        
	        final Player p = e.getPlayer();
	       
	        // The lang value, after this player's placeholders are filled in, is itself used below
	        // as the path of the message list.
	        String Random_Join = plugin.getLang().getString("Random_Join");
	        Random_Join = PlaceholderAPI.setPlaceholders(p, Random_Join);
	        
	        // With join messages off, the broadcast is suppressed and the counter is left
	        // untouched.
	        if(plugin.getConfig().getBoolean("General.JoinMessage") == false) {
				e.setJoinMessage(null);
				return;
			}
	        
	        // Counts down through the message list, restarting from the end once exhausted
	        if (broadcastnumber == 0 || broadcastnumber > plugin.getLang().getStringList(Random_Join).size()) {
            	// A list shortened by a reload starts over from its end. An empty list leaves the
            	// counter at 0, and then no random message is set below.
            	broadcastnumber = plugin.getLang().getStringList(Random_Join).size();
            }
	        
	        // Example: a three-item list sends the items at indexes 2, 1 and 0 on successive
	        // joins. The counter then reaches 0 and the next join resets it to 3. With random
	        // messages off, the counter is never decremented.
	        if(plugin.getConfig().getBoolean("General.Random_Messages") && broadcastnumber > 0) {
	    		e.setJoinMessage(Utils.color(plugin.getLang().getStringList(Random_Join).get(broadcastnumber - 1).replace("%player_name%", p.getDisplayName())));
	    		broadcastnumber = broadcastnumber - 1;
	    	             
	        }
	        
	        // This check comes last so a silent join stays silent even after a random message was
	        // set above; the private silent text is sent by onJoin.
	        if (plugin.getConfig().getBoolean("General.Silent_Mode") && p.hasPermission(plugin.getConfig().getString("Permissions.Silent_Mode"))) {
				
	        	e.setJoinMessage(null);
	        	
			}
	    }


    @EventHandler
    public void onJoin(final PlayerJoinEvent e) {
    	
        final Player p = e.getPlayer();
        
        // Each text gets its PlaceholderAPI values before any setting is checked, so placeholders
        // are resolved even for texts that go unused.
        String Join = plugin.getLang().getString("Join.message");
        Join = PlaceholderAPI.setPlaceholders(p, Join);
        String First_Join = plugin.getLang().getString("First_Join.message");
        First_Join = PlaceholderAPI.setPlaceholders(p, First_Join);
        String Title_Join = plugin.getLang().getString("Title_Join.title");
        Title_Join = PlaceholderAPI.setPlaceholders(p, Title_Join);
        String SubTitle_Join = plugin.getLang().getString("SubTitle_Join.subtitle");
        SubTitle_Join = PlaceholderAPI.setPlaceholders(p, SubTitle_Join);
        String Silent_Join = plugin.getLang().getString("Silent_Join.message");
        Silent_Join = PlaceholderAPI.setPlaceholders(p, Silent_Join);
        
        // Turning join messages off also skips every join action below, not only the broadcast
        // text.
        if(plugin.getConfig().getBoolean("General.JoinMessage") == false) {
			e.setJoinMessage(null);
			return;
		}
        
        if(plugin.getConfig().getBoolean("Join.Title")) {
            p.sendTitle(Title_Join, SubTitle_Join);
        }
        
        if(plugin.getConfig().getBoolean("Join.Sounds")) {
        	// Sound.valueOf needs the exact enum constant name; an unknown name throws and ends
        	// the handler before any later step runs. Volume and pitch are both 1.
        	p.playSound(p.getLocation(), Sound.valueOf(plugin.getConfig().getString("Other_Settings.Sound_Type")), 1, 1);
        }
        
        if(plugin.getConfig().getBoolean("Join.Particles")) {
        	// The particle burst is scheduled for a later tick instead of spawned now, spread 1.2
        	// blocks on each axis around the join position.
        	p.getServer().getScheduler().runTask(plugin, () -> p.spawnParticle(Particle.valueOf(plugin.getConfig().getString("Other_Settings.Particle_Type")), p.getLocation(), plugin.getConfig().getInt("Other_Settings.Particle_Amount"), 1.2, 1.2, 1.2)); 
        }
        
        if(plugin.getConfig().getBoolean("Join.Clear_Inventory")) {
        	p.getInventory().clear();
        }
        
        if(plugin.getConfig().getBoolean("Join.Heal")) {
        	// The configured amount becomes the absolute health value, not an increase.
        	p.setHealth(plugin.getConfig().getInt("Other_Settings.Heal_Amount")); 
        }
        
        if(plugin.getConfig().getBoolean("Join.Feed")) {
        	p.setFoodLevel(plugin.getConfig().getInt("Other_Settings.Feed_Amount")); 
        }
        
        if(plugin.getConfig().getBoolean("Join.Level")) {
        	p.setLevel(plugin.getConfig().getInt("Other_Settings.Level_Amount")); 
        }
        
        if(plugin.getConfig().getBoolean("Join.Remove_Fire")) {
        	p.setFireTicks(0);
        }
        
    	if(plugin.getConfig().getBoolean("Join.Clear_Inventory_Except_Armor")) {
    		 // The armour is copied before clear and written back after it, so only the armour
    		 // slots keep their items; updateInventory then resends the contents to the client.
    		 ItemStack[] armorContents = p.getInventory().getArmorContents().clone();
    		 p.getInventory().clear();
    		 p.getInventory().setArmorContents(armorContents);
    		 p.updateInventory();
    	}
        
       if(plugin.getConfig().getBoolean("Join.Remove_Effects")) {
    	   // Removes, by type, each effect that was active when the loop started.
    	   for (final PotionEffect effect : p.getActivePotionEffects()) {
    	        p.removePotionEffect(effect.getType());
    	   }
       }
       
       if(plugin.getConfig().getBoolean("Join.Blindness")) {
    	   // Duration is configured in seconds and turned into ticks, and the amplifier is
    	   // one-based: Blindness_Duration 3 and Blindness_Amplifier 1 give 60 ticks at amplifier
    	   // 0, the first level.
    	   p.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, plugin.getConfig().getInt("Other_Settings.Blindness_Duration") * 20 , plugin.getConfig().getInt("Other_Settings.Blindness_Amplifier") - 1));
    	   
       }
        
        
       if(plugin.getConfig().getBoolean("Join.Join_Message")) {
        
	 
		// Returning players get the normal text. A first join gets its own text only when
		// FirstJoin_Message is on; otherwise the broadcast is left as it came in.
		if(p.hasPlayedBefore()) {
			
			 // Turns each backslash-n written in the lang file into a real line break.
			 Join = Join.replace("\\n", "\n");
			
			 // The prefix goes in first, then the player name, and the whole text is coloured.
			 e.setJoinMessage(Utils.color(Join.replace("%plugin_prefix%", plugin.getLang().getString("JoinMessage.prefix")).replace("%player_name%", p.getDisplayName())));
			
		}else if(plugin.getConfig().getBoolean("Join.FirstJoin_Message")) {
			First_Join = First_Join.replace("\\n", "\n");
			
			e.setJoinMessage(Utils.color(First_Join.replace("%plugin_prefix%", plugin.getLang().getString("JoinMessage.prefix")).replace("%player_name%", p.getDisplayName())));
		}
       }
        
        // The silent text goes only to the joining player and the broadcast is cleared;
        // onJoinMessage clears it again after any random replacement.
        if(plugin.getConfig().getBoolean("General.Silent_Mode") && p.hasPermission(plugin.getConfig().getString("Permissions.Silent_Mode"))) {
        	
        	Silent_Join = Silent_Join.replace("\\n", "\n");
			
        	p.sendMessage(Utils.color(Silent_Join.replace("%plugin_prefix%", plugin.getLang().getString("JoinMessage.prefix")).replace("%player_name%", p.getDisplayName())));
        	e.setJoinMessage(null);
        }
        
        if(plugin.getConfig().getBoolean("General.Update_Notification") && p.hasPermission(plugin.getConfig().getString("Permissions.Update_Notification"))) {
        	
            // Both answers are built up front, and only the one matching the check result is sent.
            TextComponent UpdateYes = new TextComponent(Utils.color("&c" + ChatColor.BOLD + "AN UPDATE IS AVAILABLE"));
            TextComponent UpdateNo = new TextComponent(Utils.color("&a" + ChatColor.BOLD + "&aUpdate not available. You are using the latest version."));
            TextComponent link = new TextComponent(ChatColor.GREEN + "" + ChatColor.BOLD + "https://www.spigotmc.org/resources/81543");

        	p.sendMessage(Utils.color("&7------------------------[&cJoinMessage&7]------------------------"));
        	p.sendMessage("");
            // Clicking the link asks the player's client to open its address.
            link.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://www.spigotmc.org/resources/81543"));	
        	p.sendMessage(Utils.color("&7Current version is: " + Utils.color("&a" +  ChatColor.BOLD + plugin.getDescription().getVersion())));
        	p.sendMessage("");
        	
    		// The check runs inside the join handler, so the rest of the notice is sent only after
    		// it returns or fails.
    		try {
    			UpdateChecker updater = new UpdateChecker(plugin, 81543);
    			if (updater.checkForUpdates()) {
    				p.spigot().sendMessage(UpdateYes);	
    				} else {
    				p.spigot().sendMessage(UpdateNo);
    			}
    		} catch (Exception e1) {
    			// A failure while checking only leaves out the answer. The rest of the notice is
    			// still sent.
    			Bukkit.getConsoleSender().sendMessage(Utils.color("&cCould not proceed update-checking!"));
    		}
        	p.sendMessage("");
        	p.sendMessage(Utils.color("&7If a new version &cis available&7, &cdownload &7the latest version &cfrom the link below&7."));
        	p.sendMessage(Utils.color("&7To upload all the &cnews from the updates&7, you need to &cdelete the old folder&7."));
        	p.sendMessage("");
        	p.sendMessage(Utils.color("&7Click on the link to open SpigotMC"));
        	// Sent as a component so the click action is kept; a plain sendMessage would carry
        	// only the text.
        	p.spigot().sendMessage(link);
        	p.sendMessage("");
        	p.sendMessage(Utils.color("&7------------------------[&cJoinMessage&7]------------------------"));
        }
        
    
}
}
