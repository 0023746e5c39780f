// Stand-in of Paper's org.bukkit.command.SimpleCommandMap (not Paper's code): commands by label in knownCommands.
package org.bukkit.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

public class SimpleCommandMap {
    protected final Map<String, Command> knownCommands = new HashMap<>();

    /** Registers the command under its name and under prefix:name. */
    public boolean register(String fallbackPrefix, Command command) {
        // Always overwrites and returns true; Bukkit keeps an existing label and returns false
        // when only prefix:name was free.
        knownCommands.put(command.getName(), command);
        knownCommands.put(fallbackPrefix + ":" + command.getName(), command);
        return true;
    }

    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] args = commandLine.split(" ");
        Command command = knownCommands.get(args[0].toLowerCase());
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            return false;
        }
        // Bukkit rethrows failures as CommandException instead.
        try {
            command.execute(sender, args[0], Arrays.copyOfRange(args, 1, args.length));
        } catch (RuntimeException e) {
            sender.sendMessage(Component.text("An internal error occurred while attempting to perform this command", NamedTextColor.RED));
            Logger.getLogger("Minecraft").log(Level.SEVERE, "Unhandled exception executing '" + commandLine + "'", e);
        }
        return true;
    }

    /** What Tab offers for a command line; a trailing space starts a new, empty argument. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] args = commandLine.split(" ", -1);
        Command command = knownCommands.get(args[0].toLowerCase());
        return command == null ? List.of() : command.tabComplete(sender, args[0], Arrays.copyOfRange(args, 1, args.length));
    }
}
