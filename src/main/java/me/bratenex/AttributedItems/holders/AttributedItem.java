/*
 * Holds one configured item rule as immutable values: an identifier, a matching type with its
 * matching value, a slot number, and attribute modifiers grouped per attribute. Other code reads
 * it through getters only, and the lists of applied items per player hold instances of it.
 */
package me.bratenex.AttributedItems.holders;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import me.bratenex.AttributedItems.enums.MatchingType;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;

public class AttributedItem {

    private final String identifier;
    private final MatchingType matchingType;
    private final Object matchingValue;
    private final int slot;

    /**
     * Each attribute maps to a list of modifiers, so one attribute can carry several modifiers.
     */
    private final ConcurrentHashMap<Attribute, ArrayList<AttributeModifier>> attributeModifiers;

    /**
     * The map is stored as given, so the caller and getAttributeModifiers share the same instance.
     */
    public AttributedItem(final String identifier, final MatchingType matchingType, final Object matchingValue, final int slot, final ConcurrentHashMap<Attribute, ArrayList<AttributeModifier>> attributeModifiers) {
        this.identifier = identifier;
        this.matchingType = matchingType;
        this.matchingValue = matchingValue;
        this.slot = slot;
        this.attributeModifiers = attributeModifiers;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public MatchingType getMatchingType() {
        return this.matchingType;
    }

    public Object getMatchingValue() {
        return this.matchingValue;
    }

    public int getSlot() {
        return this.slot;
    }

    public ConcurrentHashMap<Attribute, ArrayList<AttributeModifier>> getAttributeModifiers() {
        return this.attributeModifiers;
    }
}
