// Stand-in of Paper's org.bukkit.attribute.Attribute (not Paper's code): the 1.21.4 names, each with a player's base value.
package org.bukkit.attribute;

public enum Attribute {
    MAX_HEALTH(20), MOVEMENT_SPEED(0.1), ATTACK_DAMAGE(1), ATTACK_SPEED(4), ARMOR(0);

    final double base;

    Attribute(double base) {
        this.base = base;
    }
}
