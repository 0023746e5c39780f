// Stand-in of Paper's org.bukkit.command.CommandSender (not Paper's code): messages print as plain text with the receiver's name.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;

public interface CommandSender extends Audience {
    String getName();

    boolean hasPermission(String name);

    @Override
    default void sendMessage(Component message) {
        Bukkit.getServer().print(getName(), message);
    }
}
