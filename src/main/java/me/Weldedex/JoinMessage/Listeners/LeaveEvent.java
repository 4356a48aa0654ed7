/*
 * Handles a player leaving the server. It fills the quit texts from the language file with
 * PlaceholderAPI values, then, unless messages are off, chooses the broadcast quit message and
 * applies the enabled Quit options to the player. As on join, later blocks overwrite the quit
 * message set by earlier ones, and silent mode is checked last. The message switch, the range, op
 * and silent settings and the amounts are read from the same config keys as the join side.
 */
package me.Weldedex.JoinMessage.Listeners;

import java.util.List;

import me.Weldedex.JoinMessage.JoinMessage;
import me.Weldedex.JoinMessage.Utils.Utils;
import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

public class LeaveEvent implements Listener {

    /**
     * Counter for the next random quit message, kept on this listener apart from the join counter.
     */
    public int broadcastnumber = 0;

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        Player p = e.getPlayer();
        JoinMessage plugin = JoinMessage.getInstance();
        String Quit = plugin.getLang().getString("Quit.Quit");
        if (Quit != null) {
            Quit = PlaceholderAPI.setPlaceholders(p, Quit);
        }
        String Silent_Quit = plugin.getLang().getString("Quit.Silent_Quit");
        if (Silent_Quit != null) {
            Silent_Quit = PlaceholderAPI.setPlaceholders(p, Silent_Quit);
        }

        String OpQuit = plugin.getLang().getString("Quit.Op_Quit");
        if (OpQuit != null) {
            OpQuit = PlaceholderAPI.setPlaceholders(p, OpQuit);
        }
        List<String> Random_Quit = plugin.getLang().getStringList("Quit.Random_Quit");
        Random_Quit = PlaceholderAPI.setPlaceholders(p, Random_Quit);

        // The same General.JoinMessage switch disables quit messages and every later quit option.
        if (!plugin.getConfig().getBoolean("General.JoinMessage")) {
            e.setQuitMessage(null);
            return;
        }

        if (plugin.getConfig().getBoolean("Quit.Quit_Message")) {
            if (Quit != null)
                Quit = Quit.replace("\\n", "\n");
            e.setQuitMessage(Utils.color(Quit));

            // A message under the player's name replaces the normal quit text.
            if(plugin.getLang().getString("Quit.Message_Per_Player." + p.getName()) != null) {
                String Message_Per_Player = plugin.getLang().getString("Quit.Message_Per_Player." + p.getName());
                if(Message_Per_Player != null)
                    Message_Per_Player = PlaceholderAPI.setPlaceholders(p, Message_Per_Player);
                e.setQuitMessage(Utils.color(Message_Per_Player));
            }

            // Uses the Op_Join switch and permission, the same ones as the join side.
            if(plugin.getConfig().getBoolean("General.Op_Join")) {
                if(p.hasPermission(plugin.getConfig().getString("Permissions.Op_Join")))
                    e.setQuitMessage(Utils.color(OpQuit));
            }

            // Reads the Join.Range_Message switch, so range messages for join and quit go on and
            // off together. Players in range get the Quit text and the broadcast is cleared.
            if (plugin.getConfig().getBoolean("Join.Range_Message"))
            {
                double maxDist = plugin.getConfig().getInt("Settings.Message_Range");
                for( Player all_players : Bukkit.getOnlinePlayers() ) {
                    if(all_players.getWorld().equals(p.getWorld()) && all_players.getLocation().distance(p.getLocation()) <= maxDist) {
                        all_players.sendMessage(Utils.color(Quit));
                        e.setQuitMessage(null);
                    }
                }
            }
        }
        // Runs after the quit-message block. When enabled, it replaces the normal, per-player and
        // op messages, but leaves a broadcast that the range block had cleared.
        if (plugin.getConfig().getBoolean("General.Random_Messages") && !Random_Quit.isEmpty() && e.getQuitMessage() != null) {
            // walks the random messages from the last one down to the first, then starts over
            if (broadcastnumber == 0 || broadcastnumber > Random_Quit.size())
                broadcastnumber = plugin.getLang().getStringList("Quit.Random_Quit").size();
            // With two random messages the indexes run 1, 0, then the counter is refilled to 2, as
            // it is when a reload has shortened the list.
            e.setQuitMessage(Utils.color(Random_Quit.get(broadcastnumber-1)));
            broadcastnumber--;
        }

        // These player changes run even when Quit_Message is off, as long as messages are enabled
        // overall.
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
            // The armor is cloned before clearing because clear() also empties the armor slots,
            // and it is put back afterwards.
            ItemStack[] armorContents = p.getInventory().getArmorContents().clone();
            p.getInventory().clear();
            p.getInventory().setArmorContents(armorContents);
            p.updateInventory();
        }
        if (plugin.getConfig().getBoolean("Quit.Remove_Effects"))
        {
            for (PotionEffect active_effect : p.getActivePotionEffects()) {
                p.removePotionEffect(active_effect.getType());
            }
        }
        // Checked last, so for a player with the silent permission every chosen broadcast is
        // cleared, a random one included, and only that player sees the Silent_Quit text.
        if (plugin.getConfig().getBoolean("General.Silent_Mode")) {
            if (p.hasPermission(plugin.getConfig().getString("Permissions.Silent_Mode")))
            {
                if (Silent_Quit != null)
                    Silent_Quit = Silent_Quit.replace("\\n", "\n");
                p.sendMessage(Utils.color(Silent_Quit));
                e.setQuitMessage(null);
            }
        }
    }
}
