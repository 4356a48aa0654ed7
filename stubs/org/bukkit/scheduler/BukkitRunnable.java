// Stand-in for the server API's BukkitRunnable (stubs/).
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

    public void runTaskLater(JavaPlugin plugin, long delay) {
        Bukkit.getServer().getScheduler().runTaskLater(plugin, this, delay);
    }
}
