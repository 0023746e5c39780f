// Stand-in of Paper's org.bukkit.persistence.PersistentDataContainer (not Paper's code): the keys an item's data holds.
package org.bukkit.persistence;

import java.util.Set;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Set<NamespacedKey> keys;

    public PersistentDataContainer(Set<NamespacedKey> keys) {
        this.keys = keys;
    }

    public Set<NamespacedKey> getKeys() {
        return keys;
    }
}
