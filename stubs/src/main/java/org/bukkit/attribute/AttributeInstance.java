// Stand-in of Paper's org.bukkit.attribute.AttributeInstance (not Paper's code): a base value and modifiers by key.
package org.bukkit.attribute;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class AttributeInstance {
    private final double base;
    private final Map<NamespacedKey, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(Attribute attribute) {
        this.base = attribute.base;
    }

    public AttributeModifier getModifier(NamespacedKey key) {
        return modifiers.get(key);
    }

    public void addTransientModifier(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.getKey(), modifier) != null)
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
    }

    public void removeModifier(AttributeModifier modifier) {
        modifiers.remove(modifier.getKey());
    }

    /** Base plus every ADD_NUMBER, times one plus the sum of ADD_SCALAR, times one plus each MULTIPLY_SCALAR_1. */
    public double getValue() {
        double value = base;
        double scalar = 1;
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation == AttributeModifier.Operation.ADD_NUMBER) value += m.amount;
            if (m.operation == AttributeModifier.Operation.ADD_SCALAR) scalar += m.amount;
        }
        value *= scalar;
        for (AttributeModifier m : modifiers.values())
            if (m.operation == AttributeModifier.Operation.MULTIPLY_SCALAR_1) value *= 1 + m.amount;
        return value;
    }
}
