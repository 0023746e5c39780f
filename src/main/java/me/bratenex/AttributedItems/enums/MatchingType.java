/*
 * Names the ways a registry entry can match an item, and records the Java type its matching value
 * must have. The getAs methods cast a stored value through that type, and of parses a name
 * case-insensitively, returning null for unknown names.
 */
package me.bratenex.AttributedItems.enums;

import javax.annotation.Nullable;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public enum MatchingType {

    MATERIAL(Material.class),
    DISPLAY_NAME(String.class),
    NBT(NamespacedKey.class),
    MODEL_DATA(Integer.class);

    private final Class<?> clazz;

    MatchingType(final Class<?> clazz) {
        this.clazz = clazz;
    }
    /**
     * The value is cast to this constant's class and then to Material, so a mismatched type throws
     * ClassCastException.
     */
    public Material getAsMaterial(final Object o) {
        return (Material) this.clazz.cast(o);
    }

    public String getAsString(final Object o) {
        return (String) this.clazz.cast(o);
    }

    public NamespacedKey getAsNamespacedKey(final Object o) {
        return (NamespacedKey) this.clazz.cast(o);
    }

    public int getAsInt(final Object o) {
        return (Integer) this.clazz.cast(o);
    }

    @Nullable
    public static MatchingType of(final String val) {
        for (final MatchingType type : values())
            if (type.name().equalsIgnoreCase(val))
                return type;
        return null;
    }

    public Class<?> getClazz() {
        return clazz;
    }
}
