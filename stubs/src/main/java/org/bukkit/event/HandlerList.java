// Stand-in of Paper's org.bukkit.event.HandlerList (not Paper's code).
package org.bukkit.event;

import org.bukkit.Bukkit;

public class HandlerList {
    public static void unregisterAll(Listener listener) {
        Bukkit.getPluginManager().listeners.remove(listener);
    }
}
