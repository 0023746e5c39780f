// Stand-in of Paper's org.bukkit.entity.Player (not Paper's code): name, inventory, attributes and permissions
// (every one once opped, none before).
package org.bukkit.entity;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private boolean op;

    public Player(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Every node follows op here; Bukkit also uses each permission's own default.
     */
    @Override
    public boolean hasPermission(String name) {
        return op;
    }

    public void setOp(boolean value) {
        op = value;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    /**
     * Null until registered here; a Bukkit player has these attributes.
     */
    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    public void registerAttribute(Attribute attribute) {
        attributes.putIfAbsent(attribute, new AttributeInstance(attribute));
    }
}
