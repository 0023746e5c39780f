// Stand-in of Paper's org.bukkit.event.Listener (not Paper's code).
package org.bukkit.event;

public interface Listener {
}
