/*
 * Handles a player quitting through two listener methods that read the plugin's config and lang
 * files. onQuit runs at the default priority: it applies the configured quit actions and sets the
 * quit text. onQuitMessages then runs at HIGH and may swap that text for the next entry of a
 * rotating list. Either method clears the broadcast when messages are off, and a player with the
 * silent permission leaves with no public message.
 */
package me.Weldedex.JoinMessage.Events;

import me.Weldedex.JoinMessage.Main;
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
	
	/**
	 * Static, so the plugin from the most recent constructor call is shared by all instances.
	 */
	private static Main plugin;
	/**
	 * Counts down through the quit message list just as the join counter does; 0 means the next
	 * quit restarts from the end.
	 */
	public int broadcastnumber = 0;
	
	public PlayerLeave(Main plugin) {
		PlayerLeave.plugin = plugin;
		Bukkit.getPluginManager().registerEvents(this, plugin);
	}
	
	/**
	 * Only sets the starting counter. It neither stores a plugin nor registers the listener, so
	 * the static plugin must come from the other constructor before any handler runs.
	 */
	public PlayerLeave(int broadcastnumber) {
		this.broadcastnumber = broadcastnumber;
	}
	
	@EventHandler(priority = EventPriority.HIGH)
    public void onQuitMessages(final PlayerQuitEvent e) {
		
        final Player p = e.getPlayer();

        // As on join, this lang value, with placeholders filled in, names the path of the quit
        // message list.
        String Random_Quit = plugin.getLang().getString("Random_Quit");
        Random_Quit = PlaceholderAPI.setPlaceholders(p, Random_Quit);
        
        if(plugin.getConfig().getBoolean("General.JoinMessage") == false) {
			e.setQuitMessage(null);
			return;
		}
        
        // Counts down through the message list, restarting from the end once exhausted
        if (broadcastnumber == 0 || broadcastnumber > plugin.getLang().getStringList(Random_Quit).size()) {
        	// A list shortened by a reload starts over from its end. An empty list leaves the
        	// counter at 0, and then no random message is set below.
        	broadcastnumber = plugin.getLang().getStringList(Random_Quit).size();
        }
        
        // A quit message that onQuit cleared stays cleared.
        if(plugin.getConfig().getBoolean("General.Random_Messages") && broadcastnumber > 0 && e.getQuitMessage() != null) {
    		e.setQuitMessage(Utils.color(plugin.getLang().getStringList(Random_Quit).get(broadcastnumber - 1).replace("%player_name%", p.getDisplayName())));
    		broadcastnumber = broadcastnumber - 1;
        }
        
        // Only the permission is checked here, not General.Silent_Mode, so the permission alone
        // suppresses the quit broadcast.
        if (p.hasPermission(plugin.getConfig().getString("Permissions.Silent_Mode"))) {
            	
        	e.setQuitMessage(null);
            
        }
        
	}
	
	@EventHandler
    public void onQuit(final PlayerQuitEvent e) {
		
        final Player p = e.getPlayer();
        
        String Quit = plugin.getLang().getString("Quit.message");
        Quit = PlaceholderAPI.setPlaceholders(p, Quit);
        String Silent_Quit = plugin.getLang().getString("Silent_Quit.message");
		Silent_Quit = PlaceholderAPI.setPlaceholders(p, Silent_Quit);
        
        
        if(plugin.getConfig().getBoolean("General.JoinMessage") == false) {
			e.setQuitMessage(null);
			return;
		}
        
        // A disabled quit message also skips every quit action below, and the null it leaves is
        // kept by onQuitMessages.
        if(plugin.getConfig().getBoolean("Quit.Quit_Message") == false) {
			e.setQuitMessage(null);
			return;
		}
        
        
        if(plugin.getConfig().getBoolean("Quit.Clear_Inventory")) {
    		p.getInventory().clear();
    	}
            
        if(plugin.getConfig().getBoolean("Quit.Heal")) {
        	p.setHealth(plugin.getConfig().getInt("Other_Settings.Heal_Amount")); 
        }
            
        if(plugin.getConfig().getBoolean("Quit.Feed")) {
        	p.setFoodLevel(plugin.getConfig().getInt("Other_Settings.Feed_Amount")); 
        }
        
        if(plugin.getConfig().getBoolean("Quit.Level")) {
        	p.setLevel(plugin.getConfig().getInt("Other_Settings.Level_Amount")); 
        }
          
        if(plugin.getConfig().getBoolean("Quit.Remove_Fire")) {
        	p.setFireTicks(0);
        }
            
        if(plugin.getConfig().getBoolean("Quit.Clear_Inventory_Except_Armor")) {
       		 // The armour is copied before clear and restored after it, so only the armour slots
       		 // keep their items.
       		 ItemStack[] armorContents = p.getInventory().getArmorContents().clone();
       		 p.getInventory().clear();
       		 p.getInventory().setArmorContents(armorContents);
       		 p.updateInventory();
        }
            
        if(plugin.getConfig().getBoolean("Quit.Remove_Effects")) {
        	 for (final PotionEffect effect : p.getActivePotionEffects()) {
        	        p.removePotionEffect(effect.getType());
        	 }
        }         
            
       // Turns each backslash-n written in the lang file into a real line break.
       Quit = Quit.replace("\\n", "\n");
			
       // The prefix goes in first, then the player name, and the whole text is coloured.
       e.setQuitMessage(Utils.color(Quit.replace("%plugin_prefix%", plugin.getLang().getString("JoinMessage.prefix")).replace("%player_name%", p.getDisplayName())));
       
       // A silent player sees the silent text privately, and the broadcast set just above is
       // dropped.
       if (p.hasPermission(plugin.getConfig().getString("Permissions.Silent_Mode"))) {
  		
      	 Silent_Quit = Silent_Quit.replace("\\n", "\n");
			
         p.sendMessage(Utils.color(Silent_Quit.replace("%plugin_prefix%", plugin.getLang().getString("JoinMessage.prefix")).replace("%player_name%", p.getDisplayName())));
         e.setQuitMessage(null);
         
		}
	}
              
}
