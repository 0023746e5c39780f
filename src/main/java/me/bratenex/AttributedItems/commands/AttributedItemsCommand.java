/*
 * Handles the plugin's admin command and its tab completion. execute dispatches on the first
 * argument to one of five outcomes: a help listing, version info, a reload that strips every
 * online player's applied modifiers and empties the item registry before reloading config, a
 * per-player report of applied items with current attribute values, or a held-item inspector. The
 * inspector tests each registered AttributedItem's MatchingType against the held item. The shared
 * state is the Loader singleton's appliedModifiers map, keyed by player name, and the static
 * attributedItems map. Subcommands are gated by permission nodes built from the base node plus the
 * subcommand name, and tabComplete checks the same nodes.
 */
package me.bratenex.AttributedItems.commands;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import me.bratenex.AttributedItems.Loader;
import me.bratenex.AttributedItems.enums.MatchingType;
import me.bratenex.AttributedItems.holders.AttributedItem;
import me.bratenex.AttributedItems.utils.PDC;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class AttributedItemsCommand extends Command {

    /**
     * Read once at construction, so Loader.main must already be assigned when this command is
     * created.
     */
    private final Loader main = Loader.main;

    public AttributedItemsCommand(String name) {
        super(name);
    }

    private static final Component empty = Component.empty();

    /**
     * Base node; without it every invocation shows only version info, and tab completion returns
     * nothing.
     */
    private final String permission = "attributeditems.command";

    private static final MiniMessage mm = MiniMessage.miniMessage();

    /**
     * The sixteen lowercase hex digits that generateColor draws from.
     */
    private final char[] characters = "abcdef0123456789".toCharArray();

    private final SecureRandom random = new SecureRandom();

    /**
     * Builds a random hex colour for MiniMessage gradients, for example "#a3f09c". Any of the 16^6
     * colours can come out.
     */
    private String generateColor() {
        StringBuilder sb = new StringBuilder(7).append("#");
        for (int i = 0; i < 6; i++)
            sb.append(characters[random.nextInt(characters.length)]);
        return sb.toString();
    }

    /**
     * Needs no permission; both gradients get fresh colours on every call, so each display looks
     * different.
     */
    private void version(CommandSender s) {
        s.sendMessage(empty);
        main.logPlayer(s, mm.deserialize("<red>Plugin information:"));
        main.logPlayer(s, mm
                .deserialize("<green>Version: <yellow>" + Loader.main.getDescription().getVersion()));
        main.logPlayer(s, mm.deserialize(
                "<green>Author: <gradient:" + generateColor() + ":" + generateColor() + ">ExampleDev</gradient>"));
        main.logPlayer(s,
                mm.deserialize("<gradient:" + generateColor() + ":" + generateColor()
                        + "><hover:show_text:'<red>Click to download'><click:open_url:'https://plugins.example/resources/attributeditems'>Click to download!</click>"));
        s.sendMessage(empty);
    }

    @Override
    public boolean execute(CommandSender s, String alias, String[] args) {
        // Senders lacking the base node get the version screen instead of an error.
        if (!s.hasPermission(this.permission)) {
            this.version(s);
            return true;
        }
        if (args.length == 0) {
            s.sendMessage(empty);
            main.logPlayer(s, mm.deserialize("<red>Plugin usage: </red>"));
            main.logPlayer(s, mm.deserialize("<yellow>/attributeditems reload</yellow> <white>- Reloads the plugin"));
            main.logPlayer(s,
                    mm.deserialize("<yellow>/attributeditems version</yellow> <white>- Shows information about plugin"));
            main.logPlayer(s,
                    mm.deserialize(
                            "<yellow>/attributeditems info <player></yellow> <white>- Shows which modifiers has player active"));
            main.logPlayer(s,
                    mm.deserialize("<yellow>/attributeditems iteminfo</yellow> <white>- Shows useful info about item you're holding"));
            s.sendMessage(empty);
            return true;
        }
        if (args[0].equalsIgnoreCase("version")) {
            this.version(s);
            return true;
        }
        // If the sender lacks the reload node, this test fails and control runs past the other
        // branches to the final return true, so nothing is sent.
        if (args[0].equalsIgnoreCase("reload") && s.hasPermission("attributeditems.command.reload")) {

            // The task is restarted through initializeTask only after a successful load; after a
            // failed load it stays cancelled.
            main.cancelTask();

            // Removes each online player's recorded modifiers so their attributes drop back before
            // the registry those modifiers came from is discarded.
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (Loader.main.appliedModifiers.containsKey(p.getName())) {
                    for (final AttributedItem item : Loader.main.appliedModifiers.get(p.getName()))
                        Loader.main.removeModifiers(p, item);
                    Loader.main.appliedModifiers.remove(p.getName());
                }
            }

            // Also drops entries for players who are offline; their modifiers are not removed by
            // the loop above.
            Loader.main.appliedModifiers.clear();
            Loader.attributedItems.clear();

            // Reloading.
            if (main.loadCfg()) {
                // loadConfig is deferred to a scheduled task, while the success message and
                // initializeTask run at once.
                Bukkit.getScheduler().runTask(main, main::loadConfig);
                s.sendMessage(empty);
                main.errorPlayer("Plugin has been successfully reloaded!", s);
                s.sendMessage(empty);
                Loader.main.initializeTask();
            } else {
                s.sendMessage(empty);
                main.errorPlayer("Plugin has failed reloading! Restart server as soon as possible!", s);
                s.sendMessage(empty);
            }
            return true;
        }
        // The same fall-through as reload applies when the info node is missing.
        if (args[0].equalsIgnoreCase("info") && s.hasPermission("attributeditems.command.info")) {
            if (args.length == 1) {
                s.sendMessage(empty);
                main.logPlayer(s,
                        mm.deserialize("<yellow>/attributeditems info <player></yellow> <white>- Shows which modifiers player has active"));
                return true;
            }
            // Extra arguments after the name are ignored; only online players can be found.
            final String player = args[1];
            final Player p = Bukkit.getPlayer(player);
            if (p == null) {
                s.sendMessage(empty);
                main.logPlayer(s, mm.deserialize("<red>Player <yellow>" + player + "</yellow> not found!"));
                return true;
            }
            // Keyed by the player's actual name rather than the typed argument.
            if (!Loader.main.appliedModifiers.containsKey(p.getName())) {
                s.sendMessage(empty);
                main.logPlayer(s, mm.deserialize(
                        "<red>Player <yellow>" + player + "</yellow> doesn't have any attributes applied!"));
                return true;
            }
            s.sendMessage(empty);
            main.logPlayer(s, mm.deserialize("<yellow>Found these applied AttributedItems:"));
            for (final AttributedItem item : Loader.main.appliedModifiers.get(p.getName())) {
                main.logPlayer(s, mm.deserialize("<green>" + item.getIdentifier() + ":"));
                // Prints the attribute's current total value from the instance, which includes
                // every modifier, not just this item's amount.
                for (final Attribute attribute : item.getAttributeModifiers().keySet()) {
                    final AttributeInstance instance = p.getAttribute(attribute);
                    // Attributes the player does not have are skipped.
                    if (instance == null)
                        continue;
                    main.logPlayer(s,
                            mm.deserialize(
                                    "  -<red>"
                                            + attribute.name()
                                            + " | "
                                            + instance.getValue()));
                }
            }
            s.sendMessage(empty);
            return true;
        }
        if (args[0].equalsIgnoreCase("iteminfo") && s.hasPermission("attributeditems.command.iteminfo")) {
            // Needs a player inventory, so console senders are refused.
            if (!(s instanceof Player)) {
                main.errorPlayer("This command cannot be executed from console!", s);
                return true;
            }
            final Player p = (Player) s;
            final ItemStack item = p.getInventory().getItemInMainHand();
            final String none = "Item has no ItemMeta";
            // Air counts as empty, so a bare hand lands here.
            if (item.getType().isEmpty()) {
                s.sendMessage(empty);
                main.logPlayer(s, mm.deserialize("<red>You need an item in your hand to see it's info!"));
                return true;
            }
            s.sendMessage(Component.empty());
            main.logPlayer(s, mm.deserialize("<red>Item info: "));

            // Section signs become ampersands so colour codes show as text, e.g. "§cSword"
            // displays as "&cSword"; the copy action swaps them back.
            final String displayName = item.hasItemMeta() ? item.getItemMeta().getDisplayName().replace("§", "&")
                    : none;
            final HoverEvent<?> hover = HoverEvent.showText(Component.text("Click to copy", NamedTextColor.RED));

            main.logPlayer(s,
                    mm.deserialize("<green>Item Name: </green>").append(Component.text(displayName, NamedTextColor.YELLOW)
                            .clickEvent(ClickEvent.copyToClipboard(displayName.replace("&", "§")))
                            .hoverEvent(hover)));
            main.logPlayer(s,
                    mm
                            .deserialize("<green>Item Type: <yellow><hover:show_text:'<red>Click to copy'><click:copy_to_clipboard:'"
                                    + item.getType() + "'>" + item.getType()));
            // Three outcomes: the no-meta text, "No model data", or the number as a string, e.g.
            // "1001".
            final String customModelData = item.hasItemMeta()
                    ? (item.getItemMeta().hasCustomModelData() ? "" + item.getItemMeta().getCustomModelData()
                            : "No model data")
                    : none;
            main.logPlayer(s, mm.deserialize(
                    "<green>Item Model Data: <yellow><hover:show_text:'<red>Click to copy'><click:copy_to_clipboard:'"
                            + customModelData + "'>"
                            + customModelData));

            // Each persistent-data key gets its own line that copies the key on click.
            if (item.hasItemMeta()) {
                main.logPlayer(s, mm.deserialize("<red>Item NBT keys: "));
                final PDC pdc = new PDC(item.getItemMeta());
                for (final String key : pdc.getKeys())
                    main.logPlayer(s, mm.deserialize("<green>- <yellow>" + key)
                            .clickEvent(ClickEvent.copyToClipboard(key))
                            .hoverEvent(hover));
            }

            // The line is omitted entirely when no registry entry matches.
            final List<String> applicable = getApplicableAttributedItems(item);
            if (!applicable.isEmpty())
                main.logPlayer(s, mm.deserialize(
                        "<red>Applicable Attributed Items: <yellow>" + String.join(" | ", applicable)));

            s.sendMessage(Component.empty());
            return true;
        }
        // Unknown subcommands and subcommands whose node the sender lacks end here without any
        // message.
        return true;
    }

    /**
     * Returns registry keys whose entry matches the item under its own MatchingType, in the map's
     * iteration order. For example, a MATERIAL entry holding DIAMOND_SWORD matches a held diamond
     * sword.
     */
    private List<String> getApplicableAttributedItems(ItemStack item) {
        final List<String> list = new ArrayList<>();
        for (final Map.Entry<String, AttributedItem> entry : Loader.attributedItems.entrySet()) {
            final AttributedItem ai = entry.getValue();
            boolean applyModifiers = false;

            // Each entry has one type, so at most one of these four checks sets applyModifiers.
            if (ai.getMatchingType() == MatchingType.MATERIAL)
                applyModifiers = item != null && !item.getType().isEmpty()
                        && item.getType() == ai.getMatchingType().getAsMaterial(ai.getMatchingValue());

            if (ai.getMatchingType() == MatchingType.MODEL_DATA)
                applyModifiers = item != null && !item.getType().isEmpty() && item.hasItemMeta()
                        && item.getItemMeta().hasCustomModelData()
                        && (item.getItemMeta().getCustomModelData() == ai.getMatchingType()
                        .getAsInt(ai.getMatchingValue()));
            if (ai.getMatchingType() == MatchingType.NBT) {
                if (item != null && !item.isEmpty() && item.hasItemMeta()) {
                    PDC pdc = new PDC(item.getItemMeta());
                    // Matches on the key's presence alone; the stored value is not examined.
                    applyModifiers = pdc.hasKey(ai.getMatchingType().getAsNamespacedKey(ai.getMatchingValue()));
                } else
                    applyModifiers = false;
            }
            // Compares the raw display name, including section-sign colour codes, exactly and
            // case-sensitively.
            if (ai.getMatchingType() == MatchingType.DISPLAY_NAME)
                if (item != null && !item.isEmpty() && item.hasItemMeta())
                    applyModifiers = item.getItemMeta().getDisplayName()
                            .equals(ai.getMatchingType().getAsString(ai.getMatchingValue()));
                else
                    applyModifiers = false;

            if (applyModifiers)
                list.add(entry.getKey());
        }
        return list;
    }

    /**
     * Keeps non-null completions that start with the prefix or contain it anywhere, both ignoring
     * case. "re" keeps "reload", and "load" also keeps it by containment; an empty prefix keeps
     * everything.
     */
    public static List<String> copyPartialMatches(final String prefix, final Iterable<String> originals) {
        final List<String> matches = new ArrayList<>();
        for (final String completion : originals) {
            if (completion != null && (completion.regionMatches(true, 0, prefix, 0, prefix.length())
                    || completion.toLowerCase().contains(prefix.toLowerCase())))
                matches.add(completion);
        }
        return matches;
    }

    /**
     * "version" is not listed, so it is never suggested though it works.
     */
    private final List<String> subcommands = Arrays.asList("reload", "info", "iteminfo");

    private List<String> getSubcommands(CommandSender s) {
        final List<String> list = new ArrayList<>();
        for (final String subcommand : subcommands) {
            // Uses the same nodes that execute checks, so only usable subcommands are suggested.
            if (s.hasPermission("attributeditems.command." + subcommand))
                list.add(subcommand);
        }
        return list;
    }

    private List<String> getOnlinePlayerNames() {
        final List<String> list = new ArrayList<>();
        for (final Player p : Bukkit.getOnlinePlayers()) {
            list.add(p.getName());
        }
        return list;
    }

    @Override
    public List<String> tabComplete(CommandSender s, String alias, String[] args)
            throws IllegalArgumentException {
        if (!s.hasPermission(this.permission))
            return List.of();
        if (args.length == 0)
            return this.getSubcommands(s);
        if (args.length == 1)
            return copyPartialMatches(args[0], this.getSubcommands(s));
        // Player names are suggested only for the second argument of info.
        if (args.length == 2 && args[0].equalsIgnoreCase("info")
                && s.hasPermission("attributeditems.command.info"))
            return copyPartialMatches(args[1], this.getOnlinePlayerNames());
        return List.of();
    }
}
