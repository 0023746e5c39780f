// Stand-in of a Paper server (not Paper's code): it holds the players, the plug-ins, the command map
// and the ticks, loads a plug-in jar through its plugin.yml, and reads console lines (the start):
// org.bukkit.Server <plug-in jar> [run folder]. Ticks run only when the console or a test asks.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import me.clip.placeholderapi.PlaceholderAPI;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Ticks advance only through tick(), from the console's tick line or a test, not on their own
 * about twenty times a second as on a real server.
 */
public class Server {
    private final File folder;
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final PluginManager pluginManager = new PluginManager(commandMap);
    final Scheduler scheduler = new Scheduler();
    final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    /** Every message line printed, "[receiver] text", for tests to read. */
    public final List<String> out = new ArrayList<>();

    public Server(File folder) {
        this.folder = folder;
        Bukkit.server = this;
        pluginManager.plugins.put("PlaceholderAPI", new JavaPlugin() {});
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
        Server server = new Server(new File(args.length > 1 ? args[1] : "run"));
        server.load(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
            try {
                server.run(line);
            } catch (RuntimeException e) {
                System.out.println("Console: " + e);
            }
        }
        server.stop();
    }

    /** Loads a plug-in jar (or classes folder) through its plugin.yml and enables it. */
    public JavaPlugin load(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        PluginDescriptionFile description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new PluginDescriptionFile(in);
        }
        // Only name, version and main are read from plugin.yml here, so commands, dependencies and
        // load order declared there are not handled as a real server handles them.
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(description, new File(folder, "plugins/" + description.getName()), loader);
        pluginManager.plugins.put(description.getName(), plugin);
        plugins.add(plugin);
        plugin.getLogger().info("Enabling " + description.getName() + " v" + description.getVersion());
        plugin.setEnabled(true);
        return plugin;
    }

    public void stop() {
        for (JavaPlugin plugin : plugins) {
            plugin.getLogger().info("Disabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
            plugin.setEnabled(false);
        }
    }

    /** Runs one console line. */
    public void run(String line) {
        String[] a = line.trim().split(" ");
        String[] parts = line.split(" ", 3);
        String rest = parts.length == 3 ? parts[2] : "";
        switch (a[0]) {
            case "join" -> players.put(a[1], new Player(a[1]));
            case "quit" -> {
                pluginManager.callEvent(new PlayerQuitEvent(players.get(a[1])));
                players.remove(a[1]);
            }
            case "op" -> players.get(a[1]).setOp(true);
            case "give" -> give(players.get(a[1]), Integer.parseInt(a[2]), a);
            case "clear" -> players.get(a[1]).getInventory().setItem(Integer.parseInt(a[2]), null);
            case "tick" -> {
                for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) scheduler.tick();
            }
            case "as" -> commandMap.dispatch(players.get(a[1]), rest);
            case "tab" -> print("tab", String.join(", ", commandMap.tabComplete(a[1].equals("console") ? console : players.get(a[1]), rest)));
            case "papi" -> print("papi", PlaceholderAPI.setPlaceholders(players.get(a[1]), rest));
            default -> commandMap.dispatch(console, line.trim());
        }
    }

    /** give <player> <slot> <MATERIAL> [name=<display name>] [model=<number>] [nbt=<namespace:key>] */
    private void give(Player player, int slot, String[] a) {
        ItemStack item = new ItemStack(Material.valueOf(a[3].toUpperCase()));
        String name = null;
        Integer model = null;
        NamespacedKey nbt = null;
        for (int i = 4; i < a.length; i++) {
            if (a[i].startsWith("name=")) name = a[i].substring(5);
            else if (a[i].startsWith("model=")) model = Integer.valueOf(a[i].substring(6));
            else if (a[i].startsWith("nbt=")) nbt = new NamespacedKey(a[i].substring(4, a[i].indexOf(':')), a[i].substring(a[i].indexOf(':') + 1));
            else if (name != null) name += " " + a[i];
        }
        if (name != null || model != null || nbt != null) item.setItemMeta(new ItemMeta(name, model, nbt == null ? Set.of() : Set.of(nbt)));
        player.getInventory().setItem(slot, item);
    }

    /** Prints a line that a receiver gets. */
    public void print(String receiver, Component message) {
        print(receiver, PlainTextComponentSerializer.plainText().serialize(message));
    }

    private void print(String receiver, String text) {
        String line = "[" + receiver + "] " + text;
        out.add(line);
        System.out.println(line);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    /**
     * Exact, case-insensitive match only here; Bukkit's getPlayer(String) also falls back to an
     * online player whose name starts with the text.
     */
    Player getPlayer(String name) {
        for (Player player : players.values()) if (player.getName().equalsIgnoreCase(name)) return player;
        return null;
    }

    /** Runs tasks on ticks: runTask on the next tick, runTaskTimer after its delay, then every period. */
    static class Scheduler implements BukkitScheduler {
        private final List<Task> tasks = new ArrayList<>();
        private long tick;

        @Override
        public BukkitTask runTask(Plugin plugin, Runnable task) {
            return runTaskTimer(plugin, task, 1, 0);
        }

        @Override
        public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
            Task t = new Task(plugin, task, tick + Math.max(delay, 1), period);
            tasks.add(t);
            return t;
        }

        void tick() {
            tick++;
            for (Task t : new ArrayList<>(tasks)) {
                if (t.cancelled || t.next > tick) continue;
                // A period of zero runs the task once here, while Bukkit turns a period of zero
                // into one tick, so there the task repeats.
                if (t.period > 0) t.next += t.period;
                else t.cancelled = true;
                try {
                    t.task.run();
                } catch (Throwable e) {
                    t.plugin.getLogger().log(Level.WARNING, "A task of " + t.plugin.getName() + " generated an exception", e);
                }
            }
            tasks.removeIf(t -> t.cancelled);
        }
    }

    static class Task implements BukkitTask {
        final Plugin plugin;
        final Runnable task;
        long next;
        final long period;
        boolean cancelled;

        Task(Plugin plugin, Runnable task, long next, long period) {
            this.plugin = plugin;
            this.task = task;
            this.next = next;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
