// Stand-in of PlaceholderAPI's me.clip.placeholderapi.expansion.PlaceholderExpansion (not its code).
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public abstract String onPlaceholderRequest(Player player, String params);

    /** Registers this expansion in place of one with the same identifier. */
    public boolean register() {
        PlaceholderAPI.expansions.put(getIdentifier().toLowerCase(), this);
        return true;
    }

    public void unregister() {
        PlaceholderAPI.expansions.remove(getIdentifier().toLowerCase(), this);
    }
}
