// Stand-in for PlaceholderAPI (stubs/): fills in the player placeholders from the real player.
package me.clip.placeholderapi;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public final class PlaceholderAPI {

    private PlaceholderAPI() {
    }

    public static String setPlaceholders(Player player, String text) {
        return text.replace("%player_name%", player.getName());
    }

    public static List<String> setPlaceholders(Player player, List<String> texts) {
        List<String> filled = new ArrayList<>();
        for (String text : texts) {
            filled.add(setPlaceholders(player, text));
        }
        return filled;
    }
}
