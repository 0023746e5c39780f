// Stand-in of Paper's org.bukkit.configuration.file.YamlConfiguration (not Paper's code), over SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends ConfigurationSection {
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public YamlConfiguration() {
        super(new LinkedHashMap<>(), "");
    }

    /** An empty configuration for a missing file, and for a broken one after logging why. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            Object data = new Yaml().load(reader);
            if (data instanceof Map<?, ?> m) config.map.putAll(strings(m));
            else if (data != null) throw new YAMLException("Top level is not a Map.");
        } catch (FileNotFoundException e) {
            // Nothing to read yet.
        } catch (IOException | YAMLException e) {
            Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    /** Keys as text, as the server keeps them. */
    private static Map<String, Object> strings(Map<?, ?> map) {
        Map<String, Object> result = new LinkedHashMap<>();
        map.forEach((k, v) -> result.put(String.valueOf(k), v instanceof Map<?, ?> m ? strings(m) : v));
        return result;
    }

    public YamlConfigurationOptions options() {
        return options;
    }

    public void addDefault(String path, Object value) {
        defaults.put(path, value);
    }

    @Override
    protected Object get(String path) {
        Object value = super.get(path);
        // Defaults are matched by the whole path text only, so a section or nested key in them is
        // not found; Bukkit keeps defaults as a nested configuration.
        return value != null ? value : defaults.get(path);
    }

    /** Writes the values, with the defaults when copyDefaults is on, under the header. */
    public void save(File file) throws IOException {
        // A dotted default path is written as one flat key here, not nested as Bukkit writes it.
        if (options.copyDefaults) defaults.forEach(map::putIfAbsent);
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        String header = options.header == null ? "" : "# " + options.header.replace("\n", "\n# ") + "\n";
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), header + new Yaml(dumper).dump(map));
    }
}
