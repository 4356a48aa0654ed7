// Stand-in for the server API's scheduler (stubs/): tasks run at their tick, 20 ticks a second, as
// the server's time is moved on.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private record Task(JavaPlugin plugin, Runnable runnable, long tick) {
    }

    private final Server server;
    private final List<Task> tasks = new ArrayList<>();
    private long tick;

    public BukkitScheduler(Server server) {
        this.server = server;
    }

    /** Runs the task at the next tick. */
    public void runTask(JavaPlugin plugin, Runnable task) {
        runTaskLater(plugin, task, 1);
    }

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        tasks.add(new Task(plugin, task, tick + Math.max(1, delay)));
    }

    public void cancelTasks(JavaPlugin plugin) {
        tasks.removeIf(task -> task.plugin == plugin);
    }

    /** Moves time on by the ticks, running each task when its tick comes. */
    public void tick(long ticks) {
        for (long i = 0; i < ticks; i++) {
            tick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (task.tick == tick && tasks.remove(task)) {
                    try {
                        task.runnable.run();
                    } catch (RuntimeException e) {
                        server.error(task.plugin.getDescription().getName() + " generated an exception while executing a task", e);
                    }
                }
            }
        }
    }
}
