// Stand-in of Paper's org.bukkit.plugin.PluginDescriptionFile (not Paper's code): read from plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final Map<String, Object> map;

    /**
     * Bukkit rejects a plugin.yml lacking name, version or main; this does not.
     */
    public PluginDescriptionFile(InputStream in) {
        map = new Yaml().load(in);
    }

    public String getName() {
        return String.valueOf(map.get("name"));
    }

    public String getVersion() {
        return String.valueOf(map.get("version"));
    }

    public String getMain() {
        return String.valueOf(map.get("main"));
    }
}
