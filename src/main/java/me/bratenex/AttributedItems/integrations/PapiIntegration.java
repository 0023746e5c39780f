/*
 * Registers a PlaceholderAPI expansion that reports which attributed items a player currently has
 * applied. The expansion reads Loader.main.appliedModifiers, keyed by player name, on each
 * request. init must run before shutdown has anything to unregister.
 */
package me.bratenex.AttributedItems.integrations;

import java.util.ArrayList;
import java.util.List;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.bratenex.AttributedItems.Loader;
import me.bratenex.AttributedItems.holders.AttributedItem;

import org.bukkit.entity.Player;

public class PapiIntegration {

    private PlaceholderExpansion expansion;

    /**
     * The anonymous expansion is kept in a field so shutdown can unregister the same instance.
     */
    public void init() {
        this.expansion = new PlaceholderExpansion() {

            @Override
            public String getIdentifier() {
                return "attributeditems";
            }

            @Override
            public String getAuthor() {
                return "ExampleAuthor";
            }

            @Override
            public String getVersion() {
                return Loader.main.getDescription().getVersion();
            }

            @Override
            public String onPlaceholderRequest(Player player, String params) {
                // Requests without a player answer an empty string before params are parsed.
                if (player == null) return "";
                // Parameters are split on underscores, so "hasplayeractive_sword" gives the action
                // "hasplayeractive" and the identifier "sword".
                final String[] split = params.split("_");
                switch (split[0].toLowerCase()) {
                    case "hasplayeractive": {
                        // An identifier that itself contains an underscore splits into more than
                        // two parts and so always answers "false".
                        if (split.length != 2) return "false";
                        final String identifier = split[1];
                        final String playerName = player.getName();
                        // A player with no entry in the map has no applied items.
                        if (!Loader.main.appliedModifiers.containsKey(playerName)) return "false";
                        for (final AttributedItem attributedItem : Loader.main.appliedModifiers.get(playerName)) {
                            if (attributedItem.getIdentifier().equals(identifier)) return "true";
                        }
                        return "false";
                    }
                    case "getactive": {
                        final String playerName = player.getName();
                        if (!Loader.main.appliedModifiers.containsKey(playerName)) return "";
                        List<String> identifiers = new ArrayList<>();
                        for (final AttributedItem attributedItem : Loader.main.appliedModifiers.get(playerName)) {
                            identifiers.add(attributedItem.getIdentifier());
                        }
                        // Identifiers are joined in list order, for example "sword, helmet"; an
                        // empty list gives an empty string.
                        return String.join(", ", identifiers);
                    }
                    default:
                        // Unknown actions return null, which PlaceholderAPI takes as a placeholder
                        // this expansion does not handle.
                        return null;
                }
            }
        };
        this.expansion.register();
        Loader.main.log("Successfully registered PlaceholderAPI expansion!");
    }

    public void shutdown() {
        if (this.expansion != null) this.expansion.unregister();
    }
}
