// Stand-in of Paper's org.bukkit.plugin.PluginManager (not Paper's code): plug-ins by name, the command map in the
// field commandMap, and listeners whose @EventHandler methods get the events.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.SimpleCommandMap;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
    private final SimpleCommandMap commandMap;
    public final Map<String, Plugin> plugins = new HashMap<>();
    public final List<Listener> listeners = new ArrayList<>();

    public PluginManager(SimpleCommandMap commandMap) {
        this.commandMap = commandMap;
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.add(listener);
    }

    /** Calls each registered listener's @EventHandler method that takes this event. */
    public void callEvent(Object event) {
        for (Listener listener : new ArrayList<>(listeners)) {
            for (Method method : listener.getClass().getMethods()) {
                if (!method.isAnnotationPresent(EventHandler.class) || method.getParameterCount() != 1
                        || !method.getParameterTypes()[0].isInstance(event)) continue;
                try {
                    method.invoke(listener, event);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e);
                }
            }
        }
    }
}
