// Stand-in of Paper's org.bukkit.scheduler.BukkitScheduler (not Paper's code); the stand-in Server runs the tasks.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    BukkitTask runTask(Plugin plugin, Runnable task);

    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
}
