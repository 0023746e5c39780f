/*
 * Each test starts a fresh server rooted in a temporary folder, loads the plug-in from the build
 * output, and drives it with console-style lines such as "give", "tick", "as" and "tab". Results
 * are read back from the server's output lines in server.out and from Steve's attribute values.
 * Loader.attributedItems is static and survives between tests, so start clears it first. stop
 * shuts the server down after each test.
 */
package me.bratenex.AttributedItems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import me.bratenex.AttributedItems.utils.PairInternal;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the plug-in through the stand-in server: loaded from target/classes through plugin.yml,
 * enabled, ticked, and given console lines as a user types them.
 */
class AttributedItemsTest {

    /**
     * JUnit gives every test a new empty directory, so no config.yml carries over from one test to
     * the next.
     */
    @TempDir
    File folder;

    /**
     * Stays null in the one test that never calls start, which is why stop checks it first.
     */
    private Server server;

    /** Enables the plug-in, over a config.yml already in its data folder when one is given. */
    private void start(String config) throws Exception {
        Loader.attributedItems.clear();
        server = new Server(folder);
        // The file has to be written before load so the plug-in finds it on enable; with null, the
        // first test shows that a default config.yml gets written.
        if (config != null) writeConfig(config);
        server.load(new File("target/classes"));
        // Steve is made operator and Alex is not, and the permission tests rely on that: Steve
        // gets the usage list and Alex only gets version information.
        run("join Steve", "op Steve", "join Alex");
    }

    private void writeConfig(String config) throws Exception {
        final File file = new File(folder, "plugins/AttributedItems/config.yml");
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), config);
    }

    private void run(String... lines) {
        for (final String line : lines)
            server.run(line);
    }

    /** How often the receiver got this message, after the plug-in's prefix. */
    private int count(String receiver, String message) {
        // This matches whole lines only, with the MiniMessage tags already gone. For example,
        // "<red>Plugin usage: </red>" is checked as "Plugin usage: " with its trailing space.
        return Collections.frequency(server.out, "[" + receiver + "] AttributedItems » " + message);
    }

    private boolean said(String receiver, String message) {
        return count(receiver, message) > 0;
    }

    private double value(Attribute attribute) {
        // This always reads Steve, so it fails if Steve is offline or lacks the attribute.
        return Bukkit.getPlayer("Steve").getAttribute(attribute).getValue();
    }

    @AfterEach
    void stop() {
        if (server != null) server.stop();
    }

    @Test
    void enableWritesConfigAndLoadsItemsOnFirstTick() throws Exception {
        start(null);
        assertTrue(new File(folder, "plugins/AttributedItems/config.yml").isFile());
        assertTrue(new File(folder, "plugins/bStats/config.yml").isFile());
        assertTrue(said("CONSOLE", "Successfully registered PlaceholderAPI expansion!"));
        // Nothing has ticked yet, so the items from the default config must not be counted yet;
        // the line only appears after the first tick.
        assertFalse(said("CONSOLE", "Loaded 4 Attributed Items!"));
        run("tick");
        assertTrue(said("CONSOLE", "Loaded 4 Attributed Items!"));
    }

    @Test
    void configFaultsAreReportedAndSkipped() throws Exception {
        // Each faulty entry should be reported and skipped, while "good" loads. Its lower-case
        // "material", "stick", "armor" and "add_number" are expected to be accepted.
        start("""
                AttributedItems:
                  nomatch: {MatchingValue: STICK, InventorySlot: 0, Attributes: {}}
                  badslot: {MatchItem: MATERIAL, MatchingValue: STICK, InventorySlot: one, Attributes: {}}
                  badtype: {MatchItem: COLOR, MatchingValue: red, InventorySlot: 0, Attributes: {}}
                  badmaterial: {MatchItem: MATERIAL, MatchingValue: STONEY, InventorySlot: 0, Attributes: {}}
                  badnbt: {MatchItem: NBT, MatchingValue: "a:b:c", InventorySlot: 0, Attributes: {}}
                  badkey: {MatchItem: NBT, MatchingValue: "My:Tag", InventorySlot: 0, Attributes: {}}
                  badmodel: {MatchItem: MODEL_DATA, MatchingValue: "1.5", InventorySlot: 0, Attributes: {}}
                  good:
                    MatchItem: material
                    MatchingValue: stick
                    InventorySlot: 1
                    Attributes:
                      a: {Attribute: LUCKY, AttributeModifiers: {x: {Operation: ADD_NUMBER, Amount: 1.0}}}
                      b:
                        Attribute: armor
                        AttributeModifiers:
                          y: {Operation: SUBTRACT, Amount: 1.0}
                          z: {Operation: ADD_NUMBER, Amount: two}
                          w: {Operation: add_number, Amount: 3}
                """);
        // Slot 1 is the InventorySlot that "good" names.
        run("give Steve 1 STICK", "tick 4");
        assertTrue(said("CONSOLE", "You're missing 'AttributedItems.nomatch.MatchItem' section!"));
        assertTrue(said("CONSOLE", "AttributedItems.badslot.InventorySlot must be an integer!"));
        assertTrue(said("CONSOLE", "Detected invalid Matching type! Your provided is: COLOR"));
        assertTrue(said("CONSOLE", "Invalid material found! Your provided is: STONEY"));
        assertTrue(said("CONSOLE", "You have incorrect NBT key! Correct is: <plugin_name>:<key> your provided is: a:b:c"));
        assertTrue(said("CONSOLE", "You have incorrect NBT key! Correct is: <plugin_name>:<key> your provided is: My:Tag"));
        assertTrue(said("CONSOLE", "Incorrect value provided for MatchingType.MODEL_DATA! You need to provide integer! Your provided is: 1.5"));
        assertTrue(said("CONSOLE", "Invalid attribute found! Your provided is: LUCKY"));
        assertTrue(said("CONSOLE", "Invalid operation found! Your provided is: SUBTRACT"));
        assertTrue(said("CONSOLE", "AttributedItems.good.Attributes.b.AttributeModifiers.z.Amount must be a double!"));
        assertTrue(said("CONSOLE", "Loaded 1 Attributed Items!"));
        // Attribute a is dropped for LUCKY, y for SUBTRACT and z for its non-double amount, so
        // only w's 3 is added to a base of 0.
        assertEquals(3.0, value(Attribute.ARMOR));

        // Two reloads before a tick load the file twice.
        run("attributeditems reload", "attributeditems reload", "tick");
        // Reload hands loadConfig to runTask, so both loads run on the same tick. Each reload
        // clears attributedItems before that tick, so the second load finds "good" already there
        // from the first.
        assertTrue(said("CONSOLE", "Detected duplicate key - good skipping"));

        // An unclosed flow sequence is not valid YAML, so the reload that follows must report the
        // load error instead of loading items.
        writeConfig("AttributedItems: [");
        run("attributeditems reload", "tick");
        assertTrue(said("CONSOLE", "There was an error with loading config! Rename your config file to config_.yml so it can be recreated again!"));
    }

    @Test
    void modifiersFollowTheSlotsByEachMatchingType() throws Exception {
        start(null);
        // These are slots 0 and 8 of the hotbar, 36 for boots and 40 for the off hand, which
        // covers all four matching types.
        run("give Steve 0 DIAMOND_SWORD", "give Steve 36 LEATHER_BOOTS name=Swift Boots",
                "give Steve 40 TOTEM_OF_UNDYING nbt=attributeditems:charm", "give Steve 8 STICK model=1001", "tick 10");
        // The base damage of 1.0 plus the sword's 4.0, the amount that the reload test below
        // raises.
        assertEquals(5.0, value(Attribute.ATTACK_DAMAGE));
        // A tolerance is needed because the summed doubles are not exact.
        assertEquals(0.12, value(Attribute.MOVEMENT_SPEED), 1e-9);
        assertEquals(24.0, value(Attribute.MAX_HEALTH));
        assertEquals(2.0, value(Attribute.ARMOR));
        // Ten ticks with the sword still held must apply it once, not once per tick.
        assertEquals(1, count("CONSOLE", "Applied modifier: sharpness to player: Steve"));

        // The plain stick in slot 0 replaces the sword, and slot 8 is emptied. The boots in 36 and
        // the totem in 40 stay, so MAX_HEALTH must not change.
        run("give Steve 0 STICK", "clear Steve 8", "tick 10");
        assertEquals(1.0, value(Attribute.ATTACK_DAMAGE));
        assertEquals(0.0, value(Attribute.ARMOR));
        assertEquals(1, count("CONSOLE", "Removed modifier: sharpness from player: Steve"));
        assertEquals(1, count("CONSOLE", "Removed modifier: guard from player: Steve"));
        assertEquals(24.0, value(Attribute.MAX_HEALTH));
    }

    @Test
    void quitTakesModifiersAndTrackingOff() throws Exception {
        start(null);
        // "tick 3" gives the plug-in time to apply the sword's modifier before the quit.
        run("give Steve 0 DIAMOND_SWORD", "tick 3");
        // The Player is captured before the quit because it is still read after Steve has left.
        final Player steve = Bukkit.getPlayer("Steve");
        run("quit Steve");
        assertEquals(1.0, steve.getAttribute(Attribute.ATTACK_DAMAGE).getValue());
        assertFalse(Loader.main.appliedModifiers.containsKey("Steve"));
    }

    @Test
    void commandShowsUsageOrVersionByPermission() throws Exception {
        start(null);
        // Alex fails the base permission check first, so "reload" shows only version information
        // and never reaches the reload branch.
        run("as Steve attributeditems", "as Alex attributeditems reload");
        assertTrue(said("Steve", "Plugin usage: "));
        assertTrue(said("Alex", "Version: 1.0.0"));
        assertFalse(said("Alex", "Plugin has been successfully reloaded!"));
    }

    @Test
    void reloadReadsTheConfigAgain() throws Exception {
        start(null);
        run("give Steve 0 DIAMOND_SWORD", "tick 3");
        final File file = new File(folder, "plugins/AttributedItems/config.yml");
        // This raises the sword's amount from 4.0 to 6.0. If the old modifier stayed as well, the
        // value would be 1 + 4 + 6 = 11 instead of 7.
        Files.writeString(file.toPath(), Files.readString(file.toPath()).replace("Amount: 4.0", "Amount: 6.0"));
        // The ticks let the queued loadConfig run and then the item checks reapply the sword.
        run("attributeditems reload", "tick 4");
        assertTrue(said("CONSOLE", "Plugin has been successfully reloaded!"));
        assertEquals(7.0, value(Attribute.ATTACK_DAMAGE));
    }

    @Test
    void infoListsAppliedItemsOrSaysWhyNot() throws Exception {
        start(null);
        // These cover the four outcomes of info in turn: a listing, the usage line when no name is
        // given, an unknown name, and a player with no entry.
        run("give Steve 0 DIAMOND_SWORD", "tick 3", "attributeditems info Steve", "attributeditems info",
                "attributeditems info Nobody", "attributeditems info Alex");
        assertTrue(said("CONSOLE", "sword:"));
        // 5.0 is the attribute's total on Steve, not the 4.0 that the item adds.
        assertTrue(said("CONSOLE", "  -ATTACK_DAMAGE | 5.0"));
        assertTrue(said("CONSOLE", "/attributeditems info <player> - Shows which modifiers player has active"));
        assertTrue(said("CONSOLE", "Player Nobody not found!"));
        assertTrue(said("CONSOLE", "Player Alex doesn't have any attributes applied!"));
    }

    @Test
    void iteminfoDescribesTheHeldItem() throws Exception {
        start(null);
        // The first tick loads the items, so that iteminfo has entries to match against.
        run("tick", "give Steve 0 DIAMOND_SWORD name=Blade", "as Steve attributeditems iteminfo");
        assertTrue(said("Steve", "Item Name: Blade"));
        assertTrue(said("Steve", "Item Type: DIAMOND_SWORD"));
        assertTrue(said("Steve", "Item Model Data: No model data"));
        assertTrue(said("Steve", "Applicable Attributed Items: sword"));

        run("give Steve 0 STICK model=1001 nbt=attributeditems:charm", "as Steve attributeditems iteminfo");
        assertTrue(said("Steve", "Item Model Data: 1001"));
        assertTrue(said("Steve", "- attributeditems:charm"));
        // Either order is accepted because the list follows the iteration order of
        // Loader.attributedItems.
        assertTrue(said("Steve", "Applicable Attributed Items: charm | relic")
                || said("Steve", "Applicable Attributed Items: relic | charm"));

        // After the clear, the main hand holds air. The last line comes from the console and so
        // hits the Player check.
        run("clear Steve 0", "as Steve attributeditems iteminfo", "attributeditems iteminfo");
        assertTrue(said("Steve", "You need an item in your hand to see it's info!"));
        assertTrue(said("CONSOLE", "This command cannot be executed from console!"));
    }

    @Test
    void tabOffersPermittedSubcommandsAndPlayers() throws Exception {
        start(null);
        run("tab Steve attributeditems ", "tab Steve attributeditems fo", "tab Steve attributeditems info A", "tab Alex attributeditems ");
        // Each tab line prints one "[tab]" line, so the four results are read back from the end of
        // the output. "fo" keeps both info and iteminfo because of the contains match, and Alex
        // gets nothing without the base permission.
        assertEquals("[tab] reload, info, iteminfo", server.out.get(server.out.size() - 4));
        assertEquals("[tab] info, iteminfo", server.out.get(server.out.size() - 3));
        assertEquals("[tab] Alex", server.out.get(server.out.size() - 2));
        assertEquals("[tab] ", server.out.get(server.out.size() - 1));
    }

    @Test
    void placeholdersTellActiveItems() throws Exception {
        start(null);
        run("give Steve 0 DIAMOND_SWORD", "tick 3",
                "papi Steve %attributeditems_hasplayeractive_sword% %attributeditems_hasplayeractive_relic% %attributeditems_getactive%");
        // Steve holds the sword but not relic, and getactive lists only "sword".
        assertTrue(server.out.contains("[papi] true false sword"));
    }

    @Test
    void disableTakesEverythingOff() throws Exception {
        start(null);
        run("give Steve 0 DIAMOND_SWORD", "tick 3");
        // Stopping disables the plug-in, which must take the sword's modifier off and unregister
        // its listeners.
        server.stop();
        assertEquals(1.0, value(Attribute.ATTACK_DAMAGE));
        assertTrue(Bukkit.getPluginManager().listeners.isEmpty());
        // Once disabled, the command is gone and the placeholder is left untouched because no
        // expansion answers it.
        run("attributeditems version", "papi Steve %attributeditems_getactive%");
        assertTrue(server.out.contains("[CONSOLE] Unknown command. Type \"/help\" for help."));
        assertTrue(server.out.contains("[papi] %attributeditems_getactive%"));
    }

    @Test
    void pairInternalRoundTripsAndRejectsTwoEquals() {
        // The pair is turned into a string and parsed back. Text with two "=" must throw instead
        // of splitting at one of them.
        final PairInternal<String, Integer> pair = PairInternal.fromString(new PairInternal<>("speed", 2).toString(), Integer.class);
        assertEquals("speed", pair.getKey());
        assertEquals(2, pair.getValue());
        assertThrows(RuntimeException.class, () -> PairInternal.fromString("PairInternal{a=b=c}", Integer.class));
    }
}
