// Stand-in of Paper's org.bukkit.inventory.meta.ItemMeta (not Paper's code): display name, model data, persistent data keys.
package org.bukkit.inventory.meta;

import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta {
    private final String displayName;
    private final Integer customModelData;
    private final PersistentDataContainer container;

    public ItemMeta(String displayName, Integer customModelData, Set<NamespacedKey> keys) {
        this.displayName = displayName;
        this.customModelData = customModelData;
        this.container = new PersistentDataContainer(keys);
    }

    /** "" when no name is set. */
    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    /** Throws IllegalStateException when none is set, as the server does. */
    public int getCustomModelData() {
        if (customModelData == null) throw new IllegalStateException("No custom model data: check hasCustomModelData first");
        return customModelData;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return container;
    }
}
