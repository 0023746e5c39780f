/*
 * On player quit, removes each attributed item's modifiers from the player and then drops the
 * player's entry from the shared applied-modifiers map, keyed by player name.
 */
package me.bratenex.AttributedItems.listener;

import me.bratenex.AttributedItems.Loader;
import me.bratenex.AttributedItems.holders.AttributedItem;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class EventListener implements Listener {
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {
        final Player p = e.getPlayer();
        if (!Loader.main.appliedModifiers.containsKey(p.getName())) return;
        for (final AttributedItem attributedItem : Loader.main.appliedModifiers.get(p.getName())) {
            Loader.main.removeModifiers(p, attributedItem);
        }
        // The entry is removed after the loop so iteration does not run over a list being
        // discarded.
        Loader.main.appliedModifiers.remove(p.getName());
    }
}
