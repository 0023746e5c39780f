// Stand-in of Paper's org.bukkit.configuration.ConfigurationSection (not Paper's code): one map of a YAML file read by
// SnakeYAML, with the server's rules for paths, sections and value types.
package org.bukkit.configuration;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    protected final Map<String, Object> map;
    private final String path;

    protected ConfigurationSection(Map<String, Object> map, String path) {
        this.map = map;
        this.path = path;
    }

    /** The value at a dotted path below this section, or null. */
    private Object find(String path) {
        Object value = map;
        for (String key : path.split("\\.")) value = value instanceof Map<?, ?> m ? m.get(key) : null;
        return value;
    }

    protected Object get(String path) {
        return find(path);
    }

    /** The keys of this section in file order. */
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(map.keySet());
    }

    /** The dotted path from the root to this section. */
    public String getCurrentPath() {
        return path;
    }

    public boolean isSet(String path) {
        return find(path) != null;
    }

    /** Null where the value is no section. */
    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return find(path) instanceof Map<?, ?> m ? new ConfigurationSection((Map<String, Object>) m, this.path.isEmpty() ? path : this.path + "." + path) : null;
    }

    /** True for an integer only. */
    public boolean isInt(String path) {
        return get(path) instanceof Integer;
    }

    /** True for a decimal only: 2 is no double. */
    public boolean isDouble(String path) {
        return get(path) instanceof Double;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number n ? n.intValue() : def;
    }

    public double getDouble(String path) {
        return get(path) instanceof Number n ? n.doubleValue() : 0;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }

    /** Any value as text: 1001 gives "1001". */
    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }
}
