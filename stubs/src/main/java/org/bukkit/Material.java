// Stand-in of Paper's org.bukkit.Material (not Paper's code): AIR and the items that config.yml and the tests use.
package org.bukkit;

public enum Material {
    AIR, DIAMOND_SWORD, LEATHER_BOOTS, TOTEM_OF_UNDYING, STICK;

    public boolean isEmpty() {
        return this == AIR;
    }

    /** The material of that exact name, or null. */
    public static Material getMaterial(String name) {
        for (Material material : values()) if (material.name().equals(name)) return material;
        return null;
    }
}
