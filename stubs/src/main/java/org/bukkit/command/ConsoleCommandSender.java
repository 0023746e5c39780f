// Stand-in of Paper's org.bukkit.command.ConsoleCommandSender (not Paper's code): the console has every permission.
package org.bukkit.command;

public class ConsoleCommandSender implements CommandSender {
    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }
}
