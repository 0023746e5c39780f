/*
 * Gives players attribute modifiers while configured items sit in chosen inventory slots, and
 * takes them away again when the items leave. On enable it registers a command, reads config.yml,
 * builds AttributedItem entries from its AttributedItems section on the next tick, and starts a
 * repeating check. Every three ticks that check compares each online player's slots with each
 * entry and adds or removes transient modifiers. It records the current pairings in
 * appliedModifiers, which onDisable uses to strip every modifier still in place before
 * unregistering.
 */
package me.bratenex.AttributedItems;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import javax.annotation.Nullable;

import me.bratenex.AttributedItems.commands.AttributedItemsCommand;
import me.bratenex.AttributedItems.enums.MatchingType;
import me.bratenex.AttributedItems.holders.AttributedItem;
import me.bratenex.AttributedItems.integrations.PapiIntegration;
import me.bratenex.AttributedItems.listener.EventListener;
import me.bratenex.AttributedItems.utils.PDC;
import me.bratenex.AttributedItems.utils.Ref;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.attribute.AttributeModifier.Operation;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class Loader extends JavaPlugin {
	private SimpleCommandMap commandMap;
	private Command command;
	private Map<String, Command> knownCommands;
	private YamlConfiguration config;
	private boolean isLogging;
	/**
	 * Set in onEnable before any other work, so it is null until the plugin has been enabled.
	 */
	public static Loader main;
	private static PapiIntegration papi;
	private static final MiniMessage mm = MiniMessage.miniMessage();
	/**
	 * Prepended to every message that the log, error and player helpers below send, so all output
	 * begins with the plugin name styled by MiniMessage tags.
	 */
	private static final Component prefix = mm.deserialize("<click:'open_url':'https://author.example'><hover:'show_text':'<gradient:#4203ff:#ff00f7>Plugin made by Jane Doe'><gradient:#ff6b90:#00ffbf>AttributedItems</gradient></hover></click> <gray>» ");
	private Listener eventListener;
	private Metrics metrics;
	/**
	 * Maps each configuration key to its parsed item. loadConfig adds to it and never clears it;
	 * the periodic check walks it for every player.
	 */
	public static final ConcurrentHashMap<String, AttributedItem> attributedItems = new ConcurrentHashMap<>();
	
	/**
	 * Returns the static instance rather than this, so it gives null if called before onEnable has
	 * run.
	 */
	public Loader getPlugin() {
		return main;
	}
	
	/**
	 * Order matters: the command map must be found before the command can be registered, and
	 * loadCfg must succeed before loadConfig reads the config field it fills. Any failure returns
	 * early, leaving the task and listener unregistered.
	 */
	public void onEnable() {
		metrics = new Metrics(this, 23668);
		main = this;
		
		// A null result from Ref.get here ends enabling before the command, config or task are set
		// up.
		commandMap = (SimpleCommandMap)Ref.get(getServer().getPluginManager(), "commandMap" );
		if (commandMap == null) {
			getLogger().log(Level.SEVERE, "Failed to get command map!");
			return;
		}
		// Kept in a field so onDisable can remove the command's entry by name.
		knownCommands = (Map<String, Command>) Ref.get(commandMap, "knownCommands");
		if (knownCommands == null) {
			getLogger().log(Level.SEVERE, "Failed to get knownCommands map!");
			return;
		}
		command = new AttributedItemsCommand("attributeditems");
		commandMap.register("attributeditems", command);
		getConfig().options().copyDefaults(true);
		saveDefaultConfig();
		if (!loadCfg()) return;
		
		// Deferred to the next server tick, which comes before the repeating check's first
		// three-tick delay ends, so items are normally loaded before the first check.
		Bukkit.getScheduler().runTask(this, this::loadConfig);
		Bukkit.getPluginManager().registerEvents(eventListener = new EventListener(), this);
		initializeTask();
		// The integration is created only when a plugin named PlaceholderAPI is present; otherwise
		// papi stays null, and onDisable checks for that.
		if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
			papi = new PapiIntegration();
			papi.init();
		}
	}
	
	public void initializeTask() {
		// Runs checkAttributedItems every 3 ticks after a 3-tick delay; the handle is kept so
		// cancelTask can stop it.
		task = Bukkit.getScheduler().runTaskTimer(this, this::checkAttributedItems, 3L, 3L);
	}
	
	public void cancelTask() {
		if (task != null) task.cancel();
	}
	
	/**
	 * Player name to the items whose modifiers that player currently holds. A player's list is
	 * removed once it becomes empty, so a present key means at least one item is applied.
	 */
	public final ConcurrentHashMap<String, List<AttributedItem>> appliedModifiers = new ConcurrentHashMap<>();
	private BukkitTask task;
	/**
	 * For each player and item, decides whether the slot's contents match and moves between
	 * applied and not applied. For example, an item with slot 0 and MATERIAL DIAMOND_SWORD adds
	 * its modifiers the first tick a diamond sword is in slot 0, skips later ticks while it stays,
	 * and removes them on the first tick the slot holds anything else.
	 */
	private void checkAttributedItems() {
		for (Player p : Bukkit.getOnlinePlayers()) {
			for (Entry<String, AttributedItem> entry : attributedItems.entrySet()) {
				AttributedItem ai = entry.getValue();
				ItemStack item = p.getInventory().getItem(ai.getSlot());
				boolean wasApplied = false;
				if (appliedModifiers.containsKey(p.getName())) {
					// An empty or air slot that held an applied item is handled here directly,
					// without running the match tests below.
					if ((item == null || item.getType() == Material.AIR) && appliedModifiers.get(p.getName()).contains(ai)) {
						removeModifiers(p, ai);
						List<AttributedItem> items = appliedModifiers.get(p.getName());
						items.remove(ai);
						if (items.isEmpty()) {
							appliedModifiers.remove(p.getName());
						}
						continue;
					} else wasApplied = appliedModifiers.get(p.getName()).contains(ai);
				}
				boolean applyModifiers = false;
				// Exactly one of these four type checks can set applyModifiers; a matching type
				// outside them leaves it false, so nothing is added.
				if (ai.getMatchingType() == MatchingType.MATERIAL) {
					applyModifiers = (item != null && !item.getType().isEmpty() && item.getType() == ai.getMatchingType().getAsMaterial(ai.getMatchingValue()));
				}
				if (ai.getMatchingType() == MatchingType.MODEL_DATA) {
					// Matches only when custom model data is present and equal to the configured
					// number; items without model data never match.
					applyModifiers = (item != null && !item.getType().isEmpty() && item.hasItemMeta() && item.getItemMeta().hasCustomModelData() && item.getItemMeta().getCustomModelData() == ai.getMatchingType().getAsInt(ai.getMatchingValue()));
				}
				if (ai.getMatchingType() == MatchingType.NBT) {
					if (item == null || item.isEmpty() || !item.hasItemMeta()) applyModifiers = false;
					else {
						PDC pdc = new PDC(item.getItemMeta());
	    				applyModifiers = pdc.hasKey(ai.getMatchingType().getAsNamespacedKey(ai.getMatchingValue()));
					}
				}
				if (ai.getMatchingType() == MatchingType.DISPLAY_NAME) {
					if (item == null || item.isEmpty() || !item.hasItemMeta()) 
						applyModifiers = false;
					else {
						// Exact, case-sensitive string comparison against the item's display name.
						applyModifiers = item.getItemMeta().getDisplayName().equals(ai.getMatchingType().getAsString(ai.getMatchingValue()));
					}
				}
				
				// Adding happens only when the item matches now and did not match before; a
				// continuing match returns early so modifiers are not added again each tick.
				if (!applyModifiers) {
					if (wasApplied) {
						removeModifiers(p, ai);
						List<AttributedItem> items = appliedModifiers.get(p.getName());
						items.remove(ai);
						if (items.isEmpty()) appliedModifiers.remove(p.getName());
					}
					continue;
				} else if (wasApplied) continue;
				
				for (Entry<Attribute, ArrayList<AttributeModifier>> modifierEntry : ai.getAttributeModifiers().entrySet()) {
					Attribute attribute = modifierEntry.getKey();
					List<AttributeModifier> modifiers = modifierEntry.getValue();
					AttributeInstance instance = p.getAttribute(attribute);
					// If the player lacks the attribute it is registered first; if it is still
					// absent, that attribute's modifiers are skipped.
					if (instance == null) {
						p.registerAttribute(attribute);
						instance = p.getAttribute(attribute);
					}
					if (instance == null) continue;
					
					for (AttributeModifier modif : modifiers) {
						// A modifier whose key is already on the instance, from another item or
						// another source, is left in place rather than added twice.
						if (instance.getModifier(modif.getKey()) != null) continue;
						instance.addTransientModifier(modif);
						if (isLogging) log("Applied modifier: "+ modif.getName() + " to player: "+ p.getName());
					}
				}
				
				// The list is stored only when newly created; an existing list is updated in
				// place, so its map entry already points to it.
				boolean created = false;
				List<AttributedItem> items;
				if (!appliedModifiers.containsKey(p.getName())) {
					items = new ArrayList<>();
					created = true;
				} else items = appliedModifiers.get(p.getName());
				items.add(ai);
				if (created) {
					appliedModifiers.put(p.getName(), items);
				}
			}
		}
	}
	
	/**
	 * Removes every modifier of the item from the player, attribute by attribute; attributes the
	 * player does not have are skipped. It does not touch appliedModifiers, which callers update
	 * themselves.
	 */
	public void removeModifiers(Player p, AttributedItem item) {
		for (Entry<Attribute, ArrayList<AttributeModifier>> entry : item.getAttributeModifiers().entrySet()) {
			Attribute attribute = entry.getKey();
			List<AttributeModifier> modifiers = entry.getValue();
			AttributeInstance instance = p.getAttribute(attribute);
			if (instance == null) continue;
			
			for (AttributeModifier modif : modifiers) {
				instance.removeModifier(modif);
				if (isLogging) log("Removed modifier: "+ modif.getName() + " from player: "+ p.getName());
			}
		}
	}
	
	/**
	 * Reads config.yml from the data folder into the config field. log_add_remove defaults to true
	 * when absent; any exception is logged and reported as false, which stops onEnable.
	 */
	public boolean loadCfg() {
		try {
			config = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));
			isLogging = config.getBoolean("log_add_remove", true);
			return true;
		} catch(Exception e) {
			getLogger().log(Level.SEVERE, "Plugin failed to load! Config error!", e);
			return false;
		}
	}
	
	public static ConsoleCommandSender getConsole() {
		return Bukkit.getConsoleSender();
	}
	
	private Component msg(String message, NamedTextColor color) {
		return Component.text(message, color);
	}
	
	public void errorPlayer(String msg, CommandSender s) {
		s.sendMessage(prefix.append(this.msg(msg, NamedTextColor.RED)));
	}
	
	public void logPlayer(String msg, CommandSender s) {
		s.sendMessage(prefix.append(this.msg(msg, NamedTextColor.GRAY)));
	}
	
	public void logPlayer(CommandSender s, Component c) {
		s.sendMessage(prefix.append(c));
	}
	
	public void error(String msg) {
		getConsole().sendMessage(prefix.append(this.msg(msg, NamedTextColor.RED)));
	}
	
	public void log(String msg) {
		getConsole().sendMessage(prefix.append(this.msg(msg, NamedTextColor.GRAY)));
	}
	
	public void log(Component c) {
		getConsole().sendMessage(prefix.append(c));
	}
	
	/**
	 * Builds one AttributedItem per child of the AttributedItems section. A child missing a
	 * required field, or holding a bad value, is reported and skipped while the others still load.
	 * A bad attribute or modifier is skipped alone, and the item loads with whatever remains.
	 */
	public void loadConfig() {
		log("Loading config...");
		ConfigurationSection section = config.getConfigurationSection("AttributedItems");
		
		if (section == null) {
			error("There was an error with loading config! Rename your config file to config_.yml so it can be recreated again!");
			return;
		}
		
		for (String key : section.getKeys(false)) {
			ConfigurationSection sec = section.getConfigurationSection(key);
			if (sec == null) {
				error("Unknown error occurred while loading config! Check your config.yml file especially key: "+key);
				continue;
			}
			if (!sec.isSet("MatchItem")) {
				error("You're missing '"+sec.getCurrentPath()+".MatchItem' section!");
				continue;
			}
			
			if (!sec.isSet("MatchingValue")) {
				error("You're missing '"+sec.getCurrentPath()+".MatchingValue' section!");
				continue;
			}

			if (!sec.isSet("Attributes")) {
				error("You're missing '"+sec.getCurrentPath()+".Attributes' section!");
				continue;
			}
			
			if (!sec.isSet("InventorySlot")) {
				error("You're missing '"+sec.getCurrentPath()+".InventorySlot' section!");
				continue;
			}
			
			if (!sec.isInt("InventorySlot")) {
				error(sec.getCurrentPath()+".InventorySlot must be an integer!");
				continue;
			}
			
			// The -10 default is a sentinel for a missing value; isInt above has already rejected
			// non-integers.
			int inventorySlot = sec.getInt("InventorySlot", -10);
			if (inventorySlot == -10) {
				error("You didn't provide any value for section: "+sec.getCurrentPath()+".InventorySlot");
				continue;
			}
			
			String matchingType = sec.getString("MatchItem");
			String matchingValue = sec.getString("MatchingValue");
			
			if (matchingValue == null) {
				error("You didn't provide any value for "+sec.getCurrentPath()+".MatchingValue");
				continue;
			}
			
			MatchingType type = MatchingType.of(matchingType);
			
			if (type == null) {
				error("Detected invalid Matching type! Your provided is: "+matchingType);
				continue;
			}
			
			Object finalValue;
			
			switch (type) {
			case NBT:
				// Needs exactly one colon and a key's allowed characters. "myplugin:tag" passes,
				// while "a:b:c", "tag" and "MyPlugin:Tag" are rejected.
				String[] split = matchingValue.split(":");
    			if (split.length != 2) {
    				error("You have incorrect NBT key! Correct is: <plugin_name>:<key> your provided is: "+matchingValue);
    				continue;
    			}
    			try {
    				finalValue = new NamespacedKey(split[0], split[1]);
    			} catch (IllegalArgumentException e) {
    				error("You have incorrect NBT key! Correct is: <plugin_name>:<key> your provided is: "+matchingValue);
    				continue;
    			}
				break;
			case MATERIAL:
				// Upper-cased first, so "diamond_sword" resolves to DIAMOND_SWORD.
				Material m = Material.getMaterial(matchingValue.toUpperCase());
				
				if (m == null) {
					error("Invalid material found! Your provided is: "+matchingValue);
					continue;
				}
				
				finalValue = m;
				break;
			case MODEL_DATA:
				try {
					finalValue = Integer.parseInt(matchingValue);
				} catch (Exception e) {
					error("Incorrect value provided for MatchingType.MODEL_DATA! You need to provide integer! Your provided is: "+matchingValue);
					continue;
				}
				break;
			// Other types, such as DISPLAY_NAME, keep the raw string as their matching value.
			default: finalValue = matchingValue; break;
			}
			
			
			ConfigurationSection attributesSection = sec.getConfigurationSection("Attributes");
			if (attributesSection == null) {
				error("You're missing '"+sec.getCurrentPath()+".Attributes' section!");
				continue;
			}
			
			// An attribute whose modifiers all fail validation is still stored, with an empty
			// list.
			ConcurrentHashMap<Attribute, ArrayList<AttributeModifier>> attributeMap = new ConcurrentHashMap<>();
			for (String attributeKey : attributesSection.getKeys(false)) {
				ConfigurationSection attributeSection = attributesSection.getConfigurationSection(attributeKey);
				if (attributeSection == null) {
					error("Unknown error occurred while loading config! Check path: "+attributesSection.getCurrentPath()+"."+attributeKey);
					continue;
				}
				if (!attributeSection.isSet("Attribute")) {
					error("You're missing '"+attributeSection.getCurrentPath()+".Attribute' section!");
					continue;
				}
				
				if (!attributeSection.isSet("AttributeModifiers")) {
					error("You're missing '"+attributeSection.getCurrentPath()+".AttributeModifiers' section!");
					continue;
				}
				String attribute = attributeSection.getString("Attribute");
				Attribute attrib = getAttribute(attribute);
				if (attrib == null) {
					error("Invalid attribute found! Your provided is: "+attribute);
					continue;
				}
				ConfigurationSection modifiersSection = attributeSection.getConfigurationSection("AttributeModifiers");
				if (modifiersSection == null) {
					error("You're missing '"+attributeSection.getCurrentPath()+".AttributeModifiers' section!");
					continue;
				}
				ArrayList<AttributeModifier> modifiers = new ArrayList<>();
				for (String modifierKey : modifiersSection.getKeys(false)) {
					ConfigurationSection modifierSection = modifiersSection.getConfigurationSection(modifierKey);
					if (modifierSection == null) {
						error("Unknown error occurred while loading config! Check path: "+modifiersSection.getCurrentPath()+"."+modifierKey);
						continue;
					}
					if (!modifierSection.isSet("Operation")) {
						error("You're missing '"+modifierSection.getCurrentPath()+".Operation' section!");
						continue;
					}
					if (!modifierSection.isSet("Amount")) {
						error("You're missing '"+modifierSection.getCurrentPath()+".Amount' section!");
						continue;
					}
					// Integers are accepted too, and getDouble widens them, so Amount: 5 becomes
					// 5.0.
					if (!modifierSection.isDouble("Amount") && !modifierSection.isInt("Amount")) {
						error(modifierSection.getCurrentPath()+".Amount must be a double!");
						continue;
					}
					String operation = modifierSection.getString("Operation");
					double amount = modifierSection.getDouble("Amount");
					Operation oper = getOperation(operation);
					if (oper == null) {
						error("Invalid operation found! Your provided is: "+operation);
						continue;
					}
					AttributeModifier modif;
					try {
						// The modifier key uses this plugin's namespace and the config key as its
						// name, so a config key that is not a valid key name fails here and is
						// reported.
						modif = new AttributeModifier(new NamespacedKey(this, modifierKey), amount, oper);
					} catch (IllegalArgumentException e) {
						error("Invalid modifier name found! Your provided is: "+modifierKey);
						continue;
					}
					modifiers.add(modif);
				}
				attributeMap.put(attrib, modifiers);
			}
			
			AttributedItem ai = new AttributedItem(key, type, finalValue, inventorySlot, attributeMap);
			
			// Keys inside one section are unique, so a hit here means the static map still holds
			// an entry from an earlier load, and that earlier entry is kept.
			if (attributedItems.containsKey(key)) {
				error("Detected duplicate key - "+key+" skipping");
				continue;
			}
			
			attributedItems.put(key, ai);
		}
		
		// The count covers the whole static map, including entries kept from any earlier load.
		log(mm.deserialize("Loaded <yellow>"+attributedItems.size()+"</yellow> Attributed Items!"));
		
	}
	
	/**
	 * Case-insensitive lookup by constant name, so "add_number" finds ADD_NUMBER; returns null
	 * when nothing matches.
	 */
	@Nullable
	private Operation getOperation(String val) {
		for (Operation operation : Operation.values()) {
			if (operation.name().equalsIgnoreCase(val)) return operation;
		}
		return null;
	}
	
	/**
	 * Same case-insensitive search over attributes; null tells loadConfig to report and skip the
	 * entry.
	 */
	@Nullable
	private Attribute getAttribute(String val) {
		for (Attribute attr : Attribute.values()) {
			if (attr.name().equalsIgnoreCase(val)) return attr;
		}
		return null;
	}
	
	/**
	 * The task is cancelled before modifiers are stripped, so a check cannot re-add them while the
	 * loop runs. Stripping uses appliedModifiers, so only players recorded there lose modifiers.
	 */
	public void onDisable() {
		if (papi != null) papi.shutdown();
		metrics.shutdown();
		cancelTask();
		for (Player p : Bukkit.getOnlinePlayers()) {
			if (appliedModifiers.containsKey(p.getName())) {
				for (AttributedItem item : appliedModifiers.get(p.getName())) removeModifiers(p, item);
			}
		}
		appliedModifiers.clear();
		// Removes the command by the same name under which onEnable registered it, if the map was
		// found.
		if (knownCommands != null) knownCommands.remove("attributeditems");
		if (eventListener != null) HandlerList.unregisterAll(eventListener);
	}
}
