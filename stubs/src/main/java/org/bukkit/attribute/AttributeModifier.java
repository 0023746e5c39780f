// Stand-in of Paper's org.bukkit.attribute.AttributeModifier (not Paper's code).
package org.bukkit.attribute;

import org.bukkit.NamespacedKey;

public class AttributeModifier {
    private final NamespacedKey key;
    /**
     * No getAmount or getOperation here, unlike Bukkit.
     */
    final double amount;
    final Operation operation;

    public AttributeModifier(NamespacedKey key, double amount, Operation operation) {
        this.key = key;
        this.amount = amount;
        this.operation = operation;
    }

    public NamespacedKey getKey() {
        return key;
    }

    public String getName() {
        return key.getKey();
    }

    public enum Operation {
        ADD_NUMBER, ADD_SCALAR, MULTIPLY_SCALAR_1
    }
}
