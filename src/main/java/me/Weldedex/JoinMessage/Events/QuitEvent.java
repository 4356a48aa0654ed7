/*
 * Sets or clears the broadcast quit message for a leaving player, using language-file texts that
 * are filled by PlaceholderAPI first. With General.JoinMessage off, the message is removed.
 * Otherwise the normal quit text is set, and it may then be replaced by a per-player text, the op
 * text or a random entry, or cleared by the range check or silent mode; the last step that applies
 * wins. The join-side keys General.Op_Join and Join.Range_Message also switch the matching quit
 * features.
 */
package me.Weldedex.JoinMessage.Events;

import java.util.List;

import me.Weldedex.JoinMessage.JoinMessage;
import me.Weldedex.JoinMessage.Utils.Utils;
import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class QuitEvent implements Listener {

    /**
     * Shared by all quits this listener handles; it counts down through Random_Quit the same way
     * the join listener counts through its own list.
     */
    public int broadcastnumber = 0;

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        JoinMessage plugin = JoinMessage.getInstance();
        Player p = e.getPlayer();

        FileConfiguration configFile = plugin.getConfig();
        FileConfiguration langFile = plugin.getLang();

        //Random messages
        List<String> Random_Quit = langFile.getStringList("Quit.Random_Quit");
        Random_Quit = PlaceholderAPI.setPlaceholders(p, Random_Quit);

        //Others
        String Quit = langFile.getString("Quit.Quit");
        if (Quit != null) {
            Quit = PlaceholderAPI.setPlaceholders(p, Quit);
        }

        String Silent_Quit = langFile.getString("Quit.Silent_Quit");
        if (Silent_Quit != null) {
            Silent_Quit = PlaceholderAPI.setPlaceholders(p, Silent_Quit);
        }

        String Op_Quit = langFile.getString("Quit.Op_Quit");
        if (Op_Quit != null) {
            Op_Quit = PlaceholderAPI.setPlaceholders(p, Op_Quit);
        }

        if(!(configFile.getBoolean("General.JoinMessage"))) {
            // Null removes the quit line from chat altogether.
            e.setQuitMessage(null);
        } else {
            if (configFile.getBoolean("Quit.Quit_Message")) {
                e.setQuitMessage(Utils.color(Quit));

                //Quit message per player listener
                if (langFile.getString("Quit.Message_Per_Player." + p.getName()) != null) {
                    String Message_Per_Player = langFile.getString("Quit.Message_Per_Player." + p.getName());
                    if(Message_Per_Player != null) {
                        Message_Per_Player = PlaceholderAPI.setPlaceholders(p, Message_Per_Player);
                    }
                    e.setQuitMessage(Utils.color(Message_Per_Player));
                }

                //If Op_Join is set to true
                if(configFile.getBoolean("General.Op_Join")) {
                    if(p.hasPermission(configFile.getString("Permissions.Op_Join"))) {
                        // Wins over the per-player text when the player holds the op permission.
                        e.setQuitMessage(Utils.color(Op_Quit));
                    }
                }

                if (configFile.getBoolean("Join.Range_Message")) {
                    double maxDist = configFile.getInt("Settings.Message_Range");
                    for (Player online_players : Bukkit.getOnlinePlayers()) {
                        // The worlds are compared first, so distance is only measured within one
                        // world. Any online player in range gets the plain Quit text, and the
                        // broadcast is cleared.
                        if (online_players.getWorld().equals(p.getWorld())
                                && online_players.getLocation().distance(p.getLocation()) <= maxDist) {
                            online_players.sendMessage(Utils.color(Quit));
                            e.setQuitMessage(null);
                        }
                    }
                }
            }

            //Random Quit Messages
            if (configFile.getBoolean("General.Random_Messages") && !Random_Quit.isEmpty() && e.getQuitMessage() != null) {
                // Runs after the Quit_Message block, so when enabled it replaces whatever that
                // block set, but not a message cleared by the range check. With 3 entries it
                // shows entry 3, then 2, then 1, and then refills, as it does when a reload has
                // shortened the list.
                if (broadcastnumber == 0 || broadcastnumber > Random_Quit.size()) {
                    // The refill uses the raw list's size, which equals the length of the filled
                    // list.
                    broadcastnumber = langFile.getStringList("Quit.Random_Quit").size();
                }

                e.setQuitMessage(Utils.color(Random_Quit.get(broadcastnumber - 1)));
                broadcastnumber = broadcastnumber - 1;
            }

            //Silent Quit Message
            if (configFile.getBoolean("General.Silent_Mode")) {
                // This is the last step, so a player with the silent permission gets only the
                // private line and no broadcast.
                if (p.hasPermission(configFile.getString("Permissions.Silent_Mode"))) {
                    p.sendMessage(Utils.color(Silent_Quit));
                    e.setQuitMessage(null);
                }
            }
        }
    }
}
