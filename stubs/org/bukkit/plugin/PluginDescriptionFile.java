// Stand-in for the Bukkit server API (1.7 era), not part of the plug-in: see README.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final Map<String, Object> values;

    /**
     * No checks here; Bukkit's constructor throws InvalidDescriptionException when name, main or
     * version is missing.
     */
    public PluginDescriptionFile(InputStream stream) {
        values = new Yaml().load(stream);
    }

    private String get(String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    public String getName() {
        return get("name");
    }

    public String getVersion() {
        return get("version");
    }

    public String getMain() {
        return get("main");
    }

    public String getDescription() {
        return get("description");
    }

    public String getWebsite() {
        return get("website");
    }

    @SuppressWarnings("unchecked")
    public List<String> getAuthors() {
        return (List<String>) values.get("authors");
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        return (Map<String, Map<String, Object>>) values.get("commands");
    }
}
