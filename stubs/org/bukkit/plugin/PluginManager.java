// Stand-in for the server API's plugin manager (stubs/): event handlers and disabling.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Handler(JavaPlugin plugin, Listener listener, Method method, EventPriority priority) {
    }

    private final Server server;
    private final List<Handler> handlers = new ArrayList<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    /** Registers each @EventHandler method of the listener that takes one event. */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler mark = method.getAnnotation(EventHandler.class);
            if (mark != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(plugin, listener, method, mark.priority()));
            }
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    /** Runs the handlers of the event in priority order; one that throws is reported and the rest still run. */
    public void callEvent(Event event) {
        for (Handler handler : new ArrayList<>(handlers)) {
            if (!handler.method.getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException e) {
                server.error("Could not pass event " + event.getClass().getSimpleName() + " to "
                        + handler.plugin.getDescription().getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Calls onDisable, drops the plugin's handlers and tasks, and marks it disabled. */
    public void disablePlugin(JavaPlugin plugin) {
        if (plugin.isEnabled()) {
            server.print("console", "Disabling " + plugin.getDescription().getName());
            plugin.setEnabled(false);
            handlers.removeIf(handler -> handler.plugin == plugin);
            server.getScheduler().cancelTasks(plugin);
        }
    }
}
