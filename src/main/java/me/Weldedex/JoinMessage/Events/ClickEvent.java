/*
 * Handles clicks inside the plugin's menu, which it recognises by the view title matching the
 * coloured GUI.Name text from the language file, ignoring case. The clicked item's material picks
 * the action. A lever sends the reload message and reloads the config and the configuration
 * manager, a book prints the help lines, a hopper prints the two counters from the data file, and
 * a barrier only closes the menu. Each of these closes the inventory and plays the configured
 * click sound when GUI.Click_Sound is true.
 */
package me.Weldedex.JoinMessage.Events;

import java.util.List;

import me.Weldedex.JoinMessage.JoinMessage;
import me.Weldedex.JoinMessage.Managers.ConfigurationManager;
import me.Weldedex.JoinMessage.Utils.Utils;

import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

public class ClickEvent implements Listener {

    /**
     * Fetched once, when the listener is created; the lever action calls its setup() after
     * reloadConfig so that the manager's files are read again along with the main config.
     */
    public ConfigurationManager CM = ConfigurationManager.getInstance();

    @EventHandler
    public void clickEvent(InventoryClickEvent e) {
        JoinMessage plugin = JoinMessage.getInstance();

        //Files
        FileConfiguration configFile = plugin.getConfig();
        FileConfiguration langFile = plugin.getLang();
        FileConfiguration dataFile = plugin.getData();

        //Others
        List<String> Help = langFile.getStringList("General.Help");
        List<String> Counter = langFile.getStringList("General.Counter");

        // The match goes by the whole view's title, so clicks in the player's own slots below the
        // menu are caught and cancelled as well.
        if (e.getView().getTitle().equalsIgnoreCase(Utils.color(langFile.getString("GUI.Name")))) {
            Player p = (Player) e.getWhoClicked();

            // A click on an empty slot is cancelled too, so nothing can be put into the menu.
            if (e.getCurrentItem() == null) {
                e.setCancelled(true);
                return;
            }

            switch (e.getCurrentItem().getType()) {
                case LEVER:
                    p.closeInventory();
                    String reload = langFile.getString("General.Reload");
                    // A literal backslash-n written in the language file becomes a real line break
                    // here.
                    reload = reload.replace("\\n", "\n");
                    p.sendMessage(Utils.color(reload.replace("%plugin_prefix%", langFile.getString("General.JoinMessage"))));
                    if (configFile.getBoolean("GUI.Click_Sound")) {
                        // Sound.valueOf needs an exact enum constant name; an unknown name throws
                        // IllegalArgumentException.
                        p.playSound(p.getLocation(), Sound.valueOf(configFile.getString("Settings.GUI_Click_Sound_Type")), 1, 1);
                    }

                    //Reloads the config & plugin
                    plugin.reloadConfig();
                    CM.setup();
                    break;
                case BOOK:
                    p.closeInventory();
                    for (String h : Help) {
                        p.sendMessage(Utils.color(h));
                    }
                    if (configFile.getBoolean("GUI.Click_Sound")) {
                        p.playSound(p.getLocation(), Sound.valueOf(configFile.getString("Settings.GUI_Click_Sound_Type")), 1, 1);
                    }
                    break;
                case HOPPER:
                    p.closeInventory();
                    for (String c : Counter) {
                        // Colouring runs before the placeholders are replaced, so the counter
                        // numbers go in as plain digits.
                        p.sendMessage(Utils.color(c).replace("%FirstJoin_Counter%", String.valueOf(dataFile.getInt("Data.FirstJoin_Counter")))
                                .replace("%Join_Counter%", String.valueOf(dataFile.getInt("Data.Join_Counter"))));
                    }

                    if (configFile.getBoolean("GUI.Click_Sound")) {
                        p.playSound(p.getLocation(), Sound.valueOf(configFile.getString("Settings.GUI_Click_Sound_Type")), 1, 1);
                    }
                    break;
                case BARRIER:
                    p.closeInventory();
                    if (configFile.getBoolean("GUI.Click_Sound")) {
                        p.playSound(p.getLocation(), Sound.valueOf(configFile.getString("Settings.GUI_Click_Sound_Type")), 1, 1);
                    }
                    break;
                default:
                    break;
            }

            // Reached for every material, the default case included, so no item can be taken from
            // or moved within the menu.
            e.setCancelled(true);
        }
    }
}
