package me.bratenex.AttributedItems.utils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * The persistent data of one item's meta.
 */
public class PDC {

    private final PersistentDataContainer container;

    public PDC(final ItemMeta meta) {
        this.container = meta.getPersistentDataContainer();
    }

    public boolean hasKey(final NamespacedKey key) {
        return this.container.getKeys().contains(key);
    }

    /**
     * The keys as "namespace:key", the form an NBT MatchingValue takes.
     */
    public List<String> getKeys() {
        final List<String> keys = new ArrayList<>();
        for (final NamespacedKey key : this.container.getKeys())
            keys.add(key.toString());
        return keys;
    }
}
