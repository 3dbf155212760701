// Stand-in for Paper's org.bukkit.plugin.PluginManager: plugins by name and event dispatch. Not Paper's code.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Registration(Class<? extends Event> type, Listener listener, EventPriority priority,
                                EventExecutor executor, JavaPlugin plugin) {
    }

    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    public void addPlugin(JavaPlugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    /** A loaded plugin by name, enabled or not; null when none is loaded. */
    public JavaPlugin getPlugin(String name) {
        return plugins.get(name);
    }

    public JavaPlugin[] getPlugins() {
        return plugins.values().toArray(new JavaPlugin[0]);
    }

    /** Disables the plugin, then drops its listeners and tasks. */
    public void disablePlugin(JavaPlugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        plugin.getLogger().info("Disabling " + plugin.getName());
        plugin.setEnabled(false);
        registrations.removeIf(registration -> registration.plugin() == plugin);
        Bukkit.getScheduler().cancelTasks(plugin);
    }

    /** Registers each public @EventHandler method of the listener that takes one event. */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                registerEvent(method.getParameterTypes()[0].asSubclass(Event.class), listener, EventPriority.NORMAL,
                        (target, event) -> method.invoke(target, event), plugin);
            }
        }
    }

    public void registerEvent(Class<? extends Event> type, Listener listener, EventPriority priority,
                              EventExecutor executor, JavaPlugin plugin) {
        registrations.add(new Registration(type, listener, priority, executor, plugin));
        registrations.sort(Comparator.comparing(Registration::priority));
    }

    /** Runs the handlers of every type the event is an instance of, lowest priority first. */
    public void callEvent(Event event) {
        for (Registration registration : List.copyOf(registrations)) {
            if (!registration.type().isInstance(event)) {
                continue;
            }
            try {
                registration.executor().execute(registration.listener(), event);
            } catch (Exception e) {
                registration.plugin().getLogger().log(Level.SEVERE, "Could not pass event "
                        + event.getClass().getSimpleName() + " to " + registration.plugin().getName(), e);
            }
        }
    }
}
