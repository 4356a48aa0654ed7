// Stand-in for the server API's boss bar (stubs/): each player who starts or stops seeing it is told.
package org.bukkit.boss;

import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * A class built directly here, while the server API's BossBar is an interface got from
 * createBossBar; each change prints a line per player who gains or loses sight of it.
 */
public class BossBar {
    private final String title;
    private final BarColor color;
    private final BarStyle style;
    private final Set<Player> players = new LinkedHashSet<>();
    private boolean visible = true;

    public BossBar(String title, BarColor color, BarStyle style) {
        this.title = title;
        this.color = color;
        this.style = style;
    }

    public void setVisible(boolean visible) {
        change(() -> this.visible = visible);
    }

    public void addPlayer(Player player) {
        change(() -> players.add(player));
    }

    public void removePlayer(Player player) {
        change(() -> players.remove(player));
    }

    private void change(Runnable change) {
        Set<Player> before = viewers();
        change.run();
        Set<Player> after = viewers();
        for (Player player : after) {
            if (!before.contains(player)) {
                Bukkit.getServer().print(player.getName(), "boss bar shown: " + title + " (" + color + ", " + style + ")");
            }
        }
        for (Player player : before) {
            if (!after.contains(player)) {
                Bukkit.getServer().print(player.getName(), "boss bar hidden: " + title);
            }
        }
    }

    private Set<Player> viewers() {
        return visible ? new LinkedHashSet<>(players) : Set.of();
    }
}
